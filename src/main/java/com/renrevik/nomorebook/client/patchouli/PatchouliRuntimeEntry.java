/*
 * Entry of a runtime book with its sort order and pages; the id and label are trimmed with null
 * giving "", the label is resolved and pages are copied immutably.
 */
package com.renrevik.nomorebook.client.patchouli;

import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.util.List;

record PatchouliRuntimeEntry(
    String nodeId,
    String label,
    int order,
    List<PatchouliRuntimePage> pages
) {
    PatchouliRuntimeEntry {
        nodeId = normalize(nodeId);
        label = WikiReaderScreenText.resolveText(normalize(label));
        pages = pages == null ? List.of() : List.copyOf(pages);
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
