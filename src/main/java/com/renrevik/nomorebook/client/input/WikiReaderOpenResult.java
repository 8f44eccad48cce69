/*
 * Outcome of a wiki-reader open request. opensScreen is false only for EMPTY_LIBRARY_PROMPTED,
 * which matches the one path in WikiReaderOpenCommand.execute that sends a message instead of
 * opening a screen.
 */
package com.renrevik.nomorebook.client.input;

public enum WikiReaderOpenResult {
    EMPTY_LIBRARY_PROMPTED(false),
    OPENED_READY_SCREEN(true),
    OPENED_RESOURCE_MISSING_SCREEN(true),
    OPENED_CONTENT_ERROR_SCREEN(true);

    private final boolean opensScreen;

    WikiReaderOpenResult(boolean opensScreen) {
        this.opensScreen = opensScreen;
    }

    public boolean opensScreen() {
        return opensScreen;
    }
}
