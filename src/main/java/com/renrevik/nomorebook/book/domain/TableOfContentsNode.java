package com.renrevik.nomorebook.book.domain;

import java.util.List;
import java.util.Map;

public record TableOfContentsNode(String nodeId, String label, List<TableOfContentsNode> children) {
    /**
     * Null children count as empty; otherwise List.copyOf gives an immutable copy and throws on
     * null elements.
     */
    public TableOfContentsNode {
        nodeId = DomainValues.requireText(nodeId, "nodeId");
        label = DomainValues.defaultText(label, nodeId);
        children = List.copyOf(children == null ? List.of() : children);
    }

    /**
     * Recurses once per tree level, so the output nests exactly like children.
     */
    public Map<String, Object> toStableMap() {
        return DomainValues.immutableLinkedMap(
            "nodeId", nodeId,
            "label", label,
            "children", List.copyOf(children.stream().map(TableOfContentsNode::toStableMap).toList())
        );
    }
}
