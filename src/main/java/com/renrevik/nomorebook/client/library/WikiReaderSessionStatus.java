/*
 * Outcome of building a reader session for one book or the library.
 */
package com.renrevik.nomorebook.client.library;

public enum WikiReaderSessionStatus {
    READY,
    EMPTY_LIBRARY,
    RESOURCE_MISSING,
    CONTENT_ERRORED
}
