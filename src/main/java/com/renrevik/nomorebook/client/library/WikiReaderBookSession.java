/*
 * Pairs a reader state with a load status and a message. The constructor substitutes
 * EMPTY_LIBRARY, a state with no book at scroll 0, and "" for null arguments, so consumers never
 * receive null components.
 */
package com.renrevik.nomorebook.client.library;

import java.util.Set;

public record WikiReaderBookSession(
        WikiReaderSessionStatus status,
        WikiReaderState state,
        String message
) {
    public WikiReaderBookSession {
        status = status == null ? WikiReaderSessionStatus.EMPTY_LIBRARY : status;
        state = state == null ? new WikiReaderState(null, "", 0, Set.of()) : state;
        message = message == null ? "" : message;
    }

    public WikiReaderBookSession withState(WikiReaderState updatedState) {
        return new WikiReaderBookSession(status, updatedState, message);
    }
}
