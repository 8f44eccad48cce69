/*
 * Holds a parsed book: its title, an outline tree and body nodes keyed by outline node id. The
 * constructor replaces nulls with empty values and stores unmodifiable copies, so later changes to
 * the caller's lists or map do not show through.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record PatchouliBookContent(
        String title,
        List<PatchouliOutlineNode> outline,
        Map<String, List<PatchouliBodyNode>> bodyByNodeId) {
    public PatchouliBookContent {
        title = title == null ? "" : title;
        outline = outline == null ? List.of() : List.copyOf(outline);
        bodyByNodeId = copyBody(bodyByNodeId);
    }

    /**
     * LinkedHashMap keeps the source's key order, and a null body list becomes an empty one;
     * List.copyOf still throws on a null node inside a list.
     */
    private static Map<String, List<PatchouliBodyNode>> copyBody(Map<String, List<PatchouliBodyNode>> source) {
        if (source == null || source.isEmpty()) {
            return Map.of();
        }
        Map<String, List<PatchouliBodyNode>> copied = new LinkedHashMap<>();
        for (Map.Entry<String, List<PatchouliBodyNode>> entry : source.entrySet()) {
            copied.put(entry.getKey(), entry.getValue() == null ? List.of() : List.copyOf(entry.getValue()));
        }
        return Collections.unmodifiableMap(copied);
    }
}
