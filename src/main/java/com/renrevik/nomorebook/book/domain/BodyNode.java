/*
 * Book content node for a block of text of some kind. The compact constructor fills in defaults,
 * and toStableMap exposes the type tag, kind name and text as a map.
 */
package com.renrevik.nomorebook.book.domain;

import java.util.Map;

public record BodyNode(BodyNodeKind kind, String text) implements BookContentNode {
    public BodyNode {
        // A null kind becomes PARAGRAPH, so toStableMap can call kind.name() without a null check.
        kind = kind == null ? BodyNodeKind.PARAGRAPH : kind;
        text = DomainValues.defaultText(text, "");
    }

    @Override
    public String nodeType() {
        return "body";
    }

    @Override
    public Map<String, Object> toStableMap() {
        return DomainValues.immutableLinkedMap("type", nodeType(), "kind", kind.name(), "text", text);
    }
}
