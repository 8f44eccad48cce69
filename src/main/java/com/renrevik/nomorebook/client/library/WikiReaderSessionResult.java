/*
 * Holds the outcome of building reader sessions: the per-book sessions, the selected index, and a
 * top-level status, state and message that match the selected session whenever any session exists.
 * The compact constructor fills nulls with an empty-library default, turns a lone state with a
 * book into a one-session list, and clamps the index.
 */
package com.renrevik.nomorebook.client.library;

import java.util.List;
import java.util.Set;

public record WikiReaderSessionResult(
        WikiReaderSessionStatus status,
        WikiReaderState state,
        String message,
        List<WikiReaderBookSession> bookSessions,
        int selectedBookIndex
) {
    public WikiReaderSessionResult {
        status = status == null ? WikiReaderSessionStatus.EMPTY_LIBRARY : status;
        state = state == null ? new WikiReaderState(null, "", 0, Set.of()) : state;
        message = message == null ? "" : message;
        // A non-empty list wins; otherwise a state with a book becomes the only session, and a
        // bookless state leaves the list empty.
        bookSessions = normalizeSessions(status, state, message, bookSessions);
        selectedBookIndex = normalizeSelectedBookIndex(bookSessions, selectedBookIndex);
        // When sessions exist, the selected session overrides whatever status, state and message
        // were passed in.
        if (!bookSessions.isEmpty()) {
            WikiReaderBookSession selected = bookSessions.get(selectedBookIndex);
            status = selected.status();
            state = selected.state();
            message = selected.message();
        }
    }

    public WikiReaderSessionResult(WikiReaderSessionStatus status, WikiReaderState state, String message) {
        this(status, state, message, List.of(), 0);
    }

    public boolean hasMultipleBooks() {
        return bookSessions.size() > 1;
    }

    private static List<WikiReaderBookSession> normalizeSessions(
            WikiReaderSessionStatus status,
            WikiReaderState state,
            String message,
            List<WikiReaderBookSession> bookSessions
    ) {
        if (bookSessions != null && !bookSessions.isEmpty()) {
            return List.copyOf(bookSessions);
        }
        if (state != null && state.hasCurrentBook()) {
            return List.of(new WikiReaderBookSession(status, state, message));
        }
        return List.of();
    }

    private static int normalizeSelectedBookIndex(List<WikiReaderBookSession> bookSessions, int selectedBookIndex) {
        if (bookSessions == null || bookSessions.isEmpty()) {
            return 0;
        }
        // Clamps into range: index 5 with 3 sessions gives 2, and -1 gives 0.
        return Math.max(0, Math.min(selectedBookIndex, bookSessions.size() - 1));
    }
}
