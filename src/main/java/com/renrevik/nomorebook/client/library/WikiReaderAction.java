/*
 * User intents that WikiReaderReducer.reduce turns into new WikiReaderState values, each carrying
 * a node id or scroll offset.
 */
package com.renrevik.nomorebook.client.library;

public sealed interface WikiReaderAction {
    record SelectNode(String nodeId) implements WikiReaderAction {}

    record ToggleCategory(String nodeId) implements WikiReaderAction {}

    record UpdateScroll(int scrollOffset) implements WikiReaderAction {}

    record ToggleBookmark(String nodeId) implements WikiReaderAction {}
}
