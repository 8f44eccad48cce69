/*
 * Builds the reader's outline tree from runtime categories: a fixed landing node comes first,
 * followed by categories sorted by order, then label, then node id. Each category becomes a node
 * whose children are its sorted subcategories followed by its sorted entries, recursing down the
 * category tree.
 */
package com.renrevik.nomorebook.client.patchouli;

import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.util.Comparator;
import java.util.List;

final class PatchouliOutlineBuilder {
    /**
     * Ties on order fall back to label and then node id, so the result does not depend on input
     * order; for example, two categories with order 0 labelled "Tools" and "Basics" list Basics
     * first.
     */
    private static final Comparator<PatchouliRuntimeCategory> CATEGORY_ORDER =
            Comparator.comparingInt(PatchouliRuntimeCategory::order)
                    .thenComparing(PatchouliRuntimeCategory::label)
                    .thenComparing(PatchouliRuntimeCategory::nodeId);
    private static final Comparator<PatchouliRuntimeEntry> ENTRY_ORDER =
            Comparator.comparingInt(PatchouliRuntimeEntry::order)
                    .thenComparing(PatchouliRuntimeEntry::label)
                    .thenComparing(PatchouliRuntimeEntry::nodeId);

    List<PatchouliOutlineNode> build(List<PatchouliRuntimeCategory> categories) {
        List<PatchouliOutlineNode> outline = new java.util.ArrayList<>();
        // The landing node sits first even when categories are null or empty.
        outline.add(new PatchouliOutlineNode(
                "landing",
                WikiReaderScreenText.translate(WikiReaderScreenText.OUTLINE_LANDING),
                List.of()));
        sortedCategories(categories).stream().map(this::toOutlineNode).forEach(outline::add);
        return List.copyOf(outline);
    }

    List<PatchouliRuntimeCategory> sortedCategories(List<PatchouliRuntimeCategory> categories) {
        return categories == null ? List.of() : categories.stream().sorted(CATEGORY_ORDER).toList();
    }

    List<PatchouliRuntimeEntry> sortedEntries(List<PatchouliRuntimeEntry> entries) {
        return entries == null ? List.of() : entries.stream().sorted(ENTRY_ORDER).toList();
    }

    private PatchouliOutlineNode toOutlineNode(PatchouliRuntimeCategory category) {
        List<PatchouliOutlineNode> children = new java.util.ArrayList<>();
        sortedCategories(category.children()).stream().map(this::toOutlineNode).forEach(children::add);
        // Subcategories are added before entries, so a category's own entries always follow its
        // nested categories.
        sortedEntries(category.entries()).stream()
                .map(entry -> new PatchouliOutlineNode(entry.nodeId(), entry.label(), List.of()))
                .forEach(children::add);
        return new PatchouliOutlineNode(category.nodeId(), category.label(), List.copyOf(children));
    }
}
