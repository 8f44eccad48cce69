/*
 * Category node of a runtime book, holding nested child categories, its entries and a sort order.
 * The constructor trims id and label with null giving "", resolves the label and copies both lists
 * immutably.
 */
package com.renrevik.nomorebook.client.patchouli;

import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.util.List;

record PatchouliRuntimeCategory(
    String nodeId,
    String label,
    int order,
    List<PatchouliRuntimeCategory> children,
    List<PatchouliRuntimeEntry> entries
) {
    PatchouliRuntimeCategory {
        nodeId = normalize(nodeId);
        label = WikiReaderScreenText.resolveText(normalize(label));
        children = children == null ? List.of() : List.copyOf(children);
        entries = entries == null ? List.of() : List.copyOf(entries);
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
