/*
 * Content node for a resource that could not be found, carrying its id and the text to show in its
 * place.
 */
package com.renrevik.nomorebook.book.domain;

import java.util.Map;

public record MissingResourceNode(String resourceId, String fallbackText) implements BookContentNode {
    public MissingResourceNode {
        resourceId = DomainValues.requireText(resourceId, "resourceId");
        // The default string is built before the call, so for resourceId abc the fallback
        // DomainValues.defaultText receives is Missing resource: abc.
        fallbackText = DomainValues.defaultText(fallbackText, "Missing resource: " + resourceId);
    }

    @Override
    public String nodeType() {
        return "missing_resource";
    }

    @Override
    public Map<String, Object> toStableMap() {
        return DomainValues.immutableLinkedMap("type", nodeType(), "resourceId", resourceId, "fallbackText", fallbackText);
    }
}
