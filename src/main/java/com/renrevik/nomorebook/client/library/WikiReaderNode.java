/*
 * Outline tree node with trimmed id and label, immutable children, and a kind that defaults to
 * ENTRY when null.
 */
package com.renrevik.nomorebook.client.library;

import java.util.List;

public record WikiReaderNode(String nodeId, String label, Kind kind, List<WikiReaderNode> children) {
    public WikiReaderNode {
        nodeId = normalize(nodeId);
        label = normalize(label);
        kind = kind == null ? Kind.ENTRY : kind;
        children = children == null ? List.of() : List.copyOf(children);
    }

    public boolean isCategory() {
        return kind == Kind.CATEGORY;
    }

    /**
     * Any non-category kind, LANDING included, counts as selectable, even when the node also has
     * children.
     */
    public boolean isSelectableLeaf() {
        return kind != Kind.CATEGORY;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    public enum Kind {
        LANDING,
        CATEGORY,
        ENTRY
    }
}
