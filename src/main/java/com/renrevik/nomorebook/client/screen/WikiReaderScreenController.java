/*
 * Holds the reader screen's mutable state: per-book sessions, the selected book, and the current
 * WikiReaderState with its status and message. User actions go through WikiReaderReducer. When the
 * reducer returns a different state, replaceCurrentSession makes it current, writes it back into
 * the selected book session and records it in the memory store. Outline scroll lives only in this
 * controller, while body scroll mirrors the reduced state. Auto-collapse of outline roots runs
 * after each node activation and whenever the option is turned back on.
 */
package com.renrevik.nomorebook.client.screen;

import com.renrevik.nomorebook.client.library.WikiReaderAction;
import com.renrevik.nomorebook.client.library.WikiReaderBookSession;
import com.renrevik.nomorebook.client.library.WikiReaderMemoryStore;
import com.renrevik.nomorebook.client.library.WikiReaderReducer;
import com.renrevik.nomorebook.client.library.WikiReaderSessionResult;
import com.renrevik.nomorebook.client.library.WikiReaderSessionStatus;
import com.renrevik.nomorebook.client.library.WikiReaderState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class WikiReaderScreenController {
    /**
     * Mutable copy of the session's book list; entries are replaced with updated states, so
     * switching back to a book restores where it was left.
     */
    private final List<WikiReaderBookSession> bookSessions;
    private WikiReaderSessionStatus currentStatus;
    private String currentMessage;
    private WikiReaderState currentState;
    /**
     * Index into bookSessions; write-backs are skipped when it is out of range.
     */
    private int selectedBookIndex;

    /**
     * Outline scroll is not part of WikiReaderState, so it resets to 0 on a book switch and is
     * never stored in the memory store.
     */
    private int outlineScrollOffset;
    /**
     * Set from the current state's scrollOffset at construction, after each accepted body scroll
     * or node activation, and on a book switch.
     */
    private int bodyScrollOffset;
    private boolean autoCollapseOutlineRoots;
    private final WikiReaderMemoryStore memoryStore;

    public WikiReaderScreenController(WikiReaderSessionResult sessionResult) {
        this(sessionResult, WikiReaderMemoryStore.global());
    }

    /**
     * A null session result is replaced by an EMPTY_LIBRARY result with an empty state and
     * message, so the fields below are always read from a real result.
     */
    WikiReaderScreenController(WikiReaderSessionResult sessionResult, WikiReaderMemoryStore memoryStore) {
        WikiReaderSessionResult normalized = sessionResult == null
                ? new WikiReaderSessionResult(
                WikiReaderSessionStatus.EMPTY_LIBRARY,
                new WikiReaderState(null, "", 0, Set.of()),
                ""
        )
                : sessionResult;
        this.memoryStore = memoryStore;
        this.bookSessions = new ArrayList<>(normalized.bookSessions());
        this.selectedBookIndex = normalized.selectedBookIndex();
        this.currentStatus = normalized.status();
        this.currentMessage = normalized.message();
        this.currentState = normalized.state();
        this.autoCollapseOutlineRoots = true;
        this.outlineScrollOffset = 0;
        this.bodyScrollOffset = this.currentState == null ? 0 : this.currentState.scrollOffset();
    }

    public WikiReaderState state() {
        return currentState;
    }

    /**
     * Built anew from the current fields on each call, so it reflects every change made through
     * this controller.
     */
    public WikiReaderScreenViewModel viewModel() {
        return WikiReaderScreenPresenter.present(sessionResult(), currentState);
    }

    public int outlineScrollOffset() {
        return outlineScrollOffset;
    }

    public int bodyScrollOffset() {
        return bodyScrollOffset;
    }

    public boolean autoCollapseOutlineRoots() {
        return autoCollapseOutlineRoots;
    }

    /**
     * Both directions wrap around, and both return false when there are fewer than two books.
     */
    public boolean switchToPreviousBook() {
        return switchBookBy(-1);
    }

    public boolean switchToNextBook() {
        return switchBookBy(1);
    }

    /**
     * Category nodes toggle open or closed, and other nodes are selected. Returns false when the
     * reducer changes nothing; otherwise body scroll is taken from the reduced state.
     */
    public boolean activateNode(String nodeId) {
        if (currentState == null || !currentState.hasCurrentBook() || nodeId == null || nodeId.isBlank()) {
            return false;
        }
        WikiReaderState updated = currentState.currentBook().isCategory(nodeId)
                ? WikiReaderReducer.reduce(currentState, new WikiReaderAction.ToggleCategory(nodeId))
                : WikiReaderReducer.reduce(currentState, new WikiReaderAction.SelectNode(nodeId));
        if (updated == null || updated.equals(currentState)) {
            return false;
        }
        updated = applyAutoCollapseOutlineRoots(updated, nodeId);
        replaceCurrentSession(updated);
        bodyScrollOffset = updated.scrollOffset();
        return true;
    }

    /**
     * Maps a link target to a body node through the current book and activates it; a target that
     * resolves to a blank id gives false and changes nothing.
     */
    public boolean activateLinkedNode(String targetId) {
        String resolvedNodeId = resolveLinkedBodyNodeId(targetId);
        return resolvedNodeId.isBlank() ? false : activateNode(resolvedNodeId);
    }

    /**
     * Gives an empty string when no book is open; otherwise the current book resolves the target.
     */
    public String resolveLinkedNodeId(String targetId) {
        if (currentState == null || !currentState.hasCurrentBook()) {
            return "";
        }
        return currentState.currentBook().resolveLinkedNodeId(targetId);
    }

    public String resolveLinkedBodyNodeId(String targetId) {
        if (currentState == null || !currentState.hasCurrentBook()) {
            return "";
        }
        return currentState.currentBook().resolveLinkedBodyNodeId(targetId);
    }

    /**
     * Activates the first readable node the current book matches against the query; a blank id
     * from the book means no match.
     */
    public boolean selectFirstMatchingNode(String query) {
        if (currentState == null || !currentState.hasCurrentBook()) {
            return false;
        }
        String nodeId = currentState.currentBook().firstMatchingReadableNodeId(query);
        return nodeId.isBlank() ? false : activateNode(nodeId);
    }

    /**
     * Page numbers start at 1: page 1 reads index 0 of the book's readable nodes, and numbers
     * below 1 are refused.
     */
    public boolean selectPageNumber(int pageNumber) {
        if (currentState == null || !currentState.hasCurrentBook() || pageNumber < 1) {
            return false;
        }
        String nodeId = currentState.currentBook().readableNodeIdAt(pageNumber - 1);
        return nodeId.isBlank() ? false : activateNode(nodeId);
    }

    /**
     * Bookmarks the node shown in the body, not an outline selection; a blank body node gives
     * false.
     */
    public boolean toggleBookmarkCurrentPage() {
        if (currentState == null || !currentState.hasCurrentBook() || currentState.currentBodyNodeId().isBlank()) {
            return false;
        }
        WikiReaderState updated = WikiReaderReducer.reduce(
                currentState,
                new WikiReaderAction.ToggleBookmark(currentState.currentBodyNodeId())
        );
        if (updated == null || updated.equals(currentState)) {
            return false;
        }
        replaceCurrentSession(updated);
        return true;
    }

    /**
     * Only this controller's own offset changes, with no reducer call, so outline scroll is kept
     * in neither the state nor the memory store. WikiReaderScreenViewport clamps the sum against
     * maxOffset.
     */
    public boolean scrollOutlineBy(int delta, int maxOffset) {
        if (delta == 0) {
            return false;
        }
        int updated = WikiReaderScreenViewport.clampScrollOffset(outlineScrollOffset + delta, maxOffset);
        if (updated == outlineScrollOffset) {
            return false;
        }
        outlineScrollOffset = updated;
        return true;
    }

    /**
     * Body scroll goes through the reducer as UpdateScroll so the offset is saved with the state.
     * bodyScrollOffset is then read back from the reduced state rather than from targetOffset.
     */
    public boolean scrollBodyBy(int delta, int maxOffset) {
        if (currentState == null || delta == 0) {
            return false;
        }
        int targetOffset = WikiReaderScreenViewport.clampScrollOffset(bodyScrollOffset + delta, maxOffset);
        WikiReaderState updated = WikiReaderReducer.reduce(currentState, new WikiReaderAction.UpdateScroll(targetOffset));
        if (updated == null || updated.equals(currentState)) {
            return false;
        }
        replaceCurrentSession(updated);
        bodyScrollOffset = updated.scrollOffset();
        return true;
    }

    public boolean scrollBy(int delta, int maxOffset) {
        return scrollBodyBy(delta, maxOffset);
    }

    /**
     * Turns an absolute offset into a delta from the current one: at 40, scrolling to 10 sends
     * -30. Asking for the current offset gives a delta of 0 and returns false.
     */
    public boolean scrollBodyTo(int scrollOffset, int maxOffset) {
        return scrollBodyBy(scrollOffset - bodyScrollOffset, maxOffset);
    }

    /**
     * Always returns true. Turning the option on collapses roots around the current body node at
     * once; turning it off leaves the expanded set as it is.
     */
    public boolean toggleAutoCollapseOutlineRoots() {
        autoCollapseOutlineRoots = !autoCollapseOutlineRoots;
        if (autoCollapseOutlineRoots) {
            applyAutoCollapseOutlineRootsToCurrentState(currentState == null ? "" : currentState.currentBodyNodeId());
        }
        return true;
    }

    private WikiReaderSessionResult sessionResult() {
        return new WikiReaderSessionResult(currentStatus, currentState, currentMessage, bookSessions, selectedBookIndex);
    }

    /**
     * Saves the outgoing state to the memory store, then wraps the index with floorMod: with three
     * books, index 0 and delta -1 give 2. Status, message, state and body scroll come from the
     * chosen session, outline scroll resets, and the incoming state is also remembered.
     */
    private boolean switchBookBy(int delta) {
        if (bookSessions.size() < 2 || delta == 0) {
            return false;
        }
        memoryStore.remember(currentState);
        int size = bookSessions.size();
        int targetIndex = Math.floorMod(selectedBookIndex + delta, size);
        if (targetIndex == selectedBookIndex) {
            return false;
        }
        selectedBookIndex = targetIndex;
        WikiReaderBookSession selected = bookSessions.get(selectedBookIndex);
        currentStatus = selected.status();
        currentMessage = selected.message();
        currentState = selected.state();
        outlineScrollOffset = 0;
        bodyScrollOffset = currentState == null ? 0 : currentState.scrollOffset();
        memoryStore.remember(currentState);
        return true;
    }

    /**
     * Every accepted reducer change passes through here, so the current state, the memory store
     * and the selected book session stay in step.
     */
    private void replaceCurrentSession(WikiReaderState updatedState) {
        currentState = updatedState;
        memoryStore.remember(updatedState);
        if (!bookSessions.isEmpty() && selectedBookIndex >= 0 && selectedBookIndex < bookSessions.size()) {
            WikiReaderBookSession current = bookSessions.get(selectedBookIndex);
            bookSessions.set(selectedBookIndex, current.withState(updatedState));
        }
    }

    /**
     * A reference comparison is enough because applyAutoCollapseOutlineRoots returns the same
     * instance when nothing changes; only a real change is stored.
     */
    private void applyAutoCollapseOutlineRootsToCurrentState(String focusNodeId) {
        WikiReaderState collapsedState = applyAutoCollapseOutlineRoots(currentState, focusNodeId);
        if (collapsedState == currentState) {
            return;
        }
        currentState = collapsedState;
        memoryStore.remember(collapsedState);
        if (!bookSessions.isEmpty() && selectedBookIndex >= 0 && selectedBookIndex < bookSessions.size()) {
            WikiReaderBookSession current = bookSessions.get(selectedBookIndex);
            bookSessions.set(selectedBookIndex, current.withState(collapsedState));
        }
    }

    private WikiReaderState applyAutoCollapseOutlineRoots(WikiReaderState state, String focusNodeId) {
        // The state comes back unchanged when the option is off, there is no book, or nothing is
        // expanded.
        if (!autoCollapseOutlineRoots || state == null || !state.hasCurrentBook() || state.expandedNodeIds().isEmpty()) {
            return state;
        }
        // Keep only expanded nodes that share the focused node's top-level root
        String focusRootNodeId = state.currentBook().topLevelNodeId(focusNodeId);
        // Example: with node X under root A and node Y under root B expanded, and the focus under
        // A, only X is kept. When the focus has a blank root, nothing is kept, because nodes with
        // blank roots are skipped and no non-blank root equals a blank one.
        LinkedHashSet<String> filteredExpanded = new LinkedHashSet<>();
        for (String expandedNodeId : state.expandedNodeIds()) {
            String expandedRootNodeId = state.currentBook().topLevelNodeId(expandedNodeId);
            if (!expandedRootNodeId.isBlank() && expandedRootNodeId.equals(focusRootNodeId)) {
                filteredExpanded.add(expandedNodeId);
            }
        }
        // Set equality ignores order, so an unchanged set returns the same instance that callers
        // compare by reference.
        if (filteredExpanded.equals(state.expandedNodeIds())) {
            return state;
        }
        // The new state keeps the book, body node, scroll and bookmarks and swaps in the filtered
        // expanded set.
        return new WikiReaderState(
                state.currentBook(),
                state.currentBodyNodeId(),
                state.scrollOffset(),
                filteredExpanded,
                state.bookmarkedNodeIds()
        );
    }
}
