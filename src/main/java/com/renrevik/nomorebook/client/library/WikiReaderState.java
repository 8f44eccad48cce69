/*
 * Holds what the reader shows: the current book, page, scroll offset, expanded outline nodes and
 * bookmarks. The compact constructor trims the page id, clamps the scroll offset at zero, copies
 * the expanded set and normalizes bookmarks, so every accessor returns non-null values.
 */
package com.renrevik.nomorebook.client.library;

import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public record WikiReaderState(
        WikiReaderBook currentBook,
        String currentBodyNodeId,
        int scrollOffset,
        Set<String> expandedNodeIds,
        List<String> bookmarkedNodeIds
) {
    public WikiReaderState {
        currentBodyNodeId = normalize(currentBodyNodeId);
        scrollOffset = Math.max(0, scrollOffset);
        // Set.copyOf makes an unmodifiable copy and throws on a null element.
        expandedNodeIds = expandedNodeIds == null ? Set.of() : Set.copyOf(expandedNodeIds);
        bookmarkedNodeIds = normalizeBookmarks(bookmarkedNodeIds);
    }

    public WikiReaderState(
            WikiReaderBook currentBook,
            String currentBodyNodeId,
            int scrollOffset,
            Set<String> expandedNodeIds
    ) {
        this(currentBook, currentBodyNodeId, scrollOffset, expandedNodeIds, List.of());
    }

    public boolean hasCurrentBook() {
        return currentBook != null;
    }

    public List<PatchouliBodyNode> currentBody() {
        // No book or a blank page id yields an empty body without a lookup.
        if (!hasCurrentBook() || currentBodyNodeId.isBlank()) {
            return List.of();
        }
        return currentBook.body(currentBodyNodeId);
    }

    public boolean isBookmarked(String nodeId) {
        if (nodeId == null || nodeId.isBlank()) {
            return false;
        }
        // The query is trimmed to match the trimmed stored ids.
        return bookmarkedNodeIds.contains(nodeId.trim());
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    private static List<String> normalizeBookmarks(List<String> bookmarks) {
        if (bookmarks == null || bookmarks.isEmpty()) {
            return List.of();
        }
        // Ids are trimmed, blank ones dropped and repeats removed in first-seen order, so [" a",
        // "a", ""] becomes ["a"].
        LinkedHashSet<String> ordered = new LinkedHashSet<>();
        for (String bookmark : bookmarks) {
            String normalized = normalize(bookmark);
            if (!normalized.isBlank()) {
                ordered.add(normalized);
            }
        }
        return List.copyOf(ordered);
    }
}
