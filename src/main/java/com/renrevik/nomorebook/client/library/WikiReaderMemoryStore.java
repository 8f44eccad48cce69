/*
 * Remembers, for each book id, where the reader left off (body node, scroll, expanded categories
 * and bookmarks), and also which book was opened last. Every public accessor and clear are
 * synchronized on the shared global instance. This matters because remember updates the map and
 * lastOpenedBookId together.
 */
package com.renrevik.nomorebook.client.library;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class WikiReaderMemoryStore {
    private static final WikiReaderMemoryStore GLOBAL = new WikiReaderMemoryStore();

    /**
     * Insertion-ordered. A later remember for the same book replaces its snapshot while keeping
     * the book's original position.
     */
    private final Map<String, Snapshot> snapshotsByBookId = new LinkedHashMap<>();
    private String lastOpenedBookId = "";

    public static WikiReaderMemoryStore global() {
        return GLOBAL;
    }

    public synchronized Optional<Snapshot> snapshot(String bookId) {
        if (bookId == null || bookId.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(snapshotsByBookId.get(bookId.trim()));
    }

    public synchronized Optional<String> lastOpenedBookId() {
        return lastOpenedBookId == null || lastOpenedBookId.isBlank() ? Optional.empty() : Optional.of(lastOpenedBookId);
    }

    /**
     * States without a current book are ignored, so the record kept from earlier stays intact.
     */
    public synchronized void remember(WikiReaderState state) {
        if (state == null || !state.hasCurrentBook()) {
            return;
        }

        lastOpenedBookId = state.currentBook().bookId();
        snapshotsByBookId.put(state.currentBook().bookId(), new Snapshot(
                state.currentBodyNodeId(),
                state.scrollOffset(),
                state.expandedNodeIds(),
                state.bookmarkedNodeIds()
        ));
    }

    /**
     * Package-private reset that empties the map and clears the last-opened id.
     */
    synchronized void clear() {
        snapshotsByBookId.clear();
        lastOpenedBookId = "";
    }

    public record Snapshot(
            String currentBodyNodeId,
            int scrollOffset,
            Set<String> expandedNodeIds,
            List<String> bookmarkedNodeIds
    ) {
        /**
         * Trims the node id, clamps a negative scroll to 0 and copies the expanded set, so the
         * snapshot is detached from the live state.
         */
        public Snapshot {
            currentBodyNodeId = currentBodyNodeId == null ? "" : currentBodyNodeId.trim();
            scrollOffset = Math.max(0, scrollOffset);
            expandedNodeIds = expandedNodeIds == null ? Set.of() : Set.copyOf(expandedNodeIds);
            bookmarkedNodeIds = normalizeBookmarks(bookmarkedNodeIds);
        }

        /**
         * Drops null or blank ids, trims the rest and removes duplicates while keeping first
         * positions: [" a", "b", "a", ""] becomes ["a", "b"].
         */
        private static List<String> normalizeBookmarks(List<String> bookmarkedNodeIds) {
            if (bookmarkedNodeIds == null || bookmarkedNodeIds.isEmpty()) {
                return List.of();
            }
            LinkedHashSet<String> ordered = new LinkedHashSet<>();
            for (String nodeId : bookmarkedNodeIds) {
                if (nodeId != null && !nodeId.isBlank()) {
                    ordered.add(nodeId.trim());
                }
            }
            return List.copyOf(ordered);
        }
    }
}
