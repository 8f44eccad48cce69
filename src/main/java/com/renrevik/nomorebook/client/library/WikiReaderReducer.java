/*
 * Pure state transitions for the wiki reader: reduce routes each action to a handler that returns
 * either a new WikiReaderState or the same instance when the action does not apply. The incoming
 * state is never mutated; sets and lists are copied before they are changed.
 */
package com.renrevik.nomorebook.client.library;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class WikiReaderReducer {
    private WikiReaderReducer() {
    }

    /**
     * A null state or action is returned as is, so a null state stays null. An action of any other
     * type leaves the state unchanged.
     */
    public static WikiReaderState reduce(WikiReaderState state, WikiReaderAction action) {
        if (state == null || action == null) {
            return state;
        }
        if (action instanceof WikiReaderAction.SelectNode selectNode) {
            return selectNode(state, selectNode.nodeId());
        }
        if (action instanceof WikiReaderAction.ToggleCategory toggleCategory) {
            return toggleCategory(state, toggleCategory.nodeId());
        }
        if (action instanceof WikiReaderAction.UpdateScroll updateScroll) {
            return new WikiReaderState(
                    state.currentBook(),
                    state.currentBodyNodeId(),
                    updateScroll.scrollOffset(),
                    state.expandedNodeIds(),
                    state.bookmarkedNodeIds()
            );
        }
        if (action instanceof WikiReaderAction.ToggleBookmark toggleBookmark) {
            return toggleBookmark(state, toggleBookmark.nodeId());
        }
        return state;
    }

    /**
     * Changes the current page only when the node is selectable and has a body in the current
     * book. Scroll resets to 0 so the new page opens at its top.
     */
    private static WikiReaderState selectNode(WikiReaderState state, String nodeId) {
        if (!state.hasCurrentBook() || !state.currentBook().isSelectableLeaf(nodeId) || !state.currentBook().hasBody(nodeId)) {
            return state;
        }
        return new WikiReaderState(
                state.currentBook(),
                nodeId,
                0,
                state.expandedNodeIds(),
                state.bookmarkedNodeIds()
        );
    }

    /**
     * Expanding adds the trimmed id. Collapsing removes that id and every category below it, so
     * reopening the parent shows its subcategories closed. For example, if "a" has child category
     * "b", expanded {a, b} becomes {} when "a" is toggled.
     */
    private static WikiReaderState toggleCategory(WikiReaderState state, String nodeId) {
        if (!state.hasCurrentBook() || !state.currentBook().isCategory(nodeId)) {
            return state;
        }
        Set<String> expanded = new LinkedHashSet<>(state.expandedNodeIds());
        String normalizedNodeId = nodeId == null ? "" : nodeId.trim();
        if (!expanded.add(normalizedNodeId)) {
            expanded.remove(normalizedNodeId);
            expanded.removeAll(state.currentBook().descendantCategoryIds(normalizedNodeId));
        }
        return new WikiReaderState(
                state.currentBook(),
                state.currentBodyNodeId(),
                state.scrollOffset(),
                expanded,
                state.bookmarkedNodeIds()
        );
    }

    /**
     * Only nodes with a body can be bookmarked. An id already present is removed; otherwise it is
     * appended, so the list keeps the order in which bookmarks were added.
     */
    private static WikiReaderState toggleBookmark(WikiReaderState state, String nodeId) {
        if (!state.hasCurrentBook() || !state.currentBook().hasBody(nodeId)) {
            return state;
        }
        String normalizedNodeId = nodeId == null ? "" : nodeId.trim();
        List<String> bookmarks = new ArrayList<>(state.bookmarkedNodeIds());
        if (!bookmarks.remove(normalizedNodeId)) {
            bookmarks.add(normalizedNodeId);
        }
        return new WikiReaderState(
                state.currentBook(),
                state.currentBodyNodeId(),
                state.scrollOffset(),
                state.expandedNodeIds(),
                bookmarks
        );
    }
}
