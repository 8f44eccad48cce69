/*
 * Bookmark entry for the reader screen; a null node id or label becomes an empty string.
 */
package com.renrevik.nomorebook.client.screen;

public record WikiReaderBookmarkViewModel(String nodeId, String label, boolean selected) {
    public WikiReaderBookmarkViewModel {
        nodeId = nodeId == null ? "" : nodeId;
        label = label == null ? "" : label;
    }
}
