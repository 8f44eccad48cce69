/*
 * Outline row for the reader screen; ids and labels are trimmed, nulls become empty strings, and a
 * negative depth is raised to zero.
 */
package com.renrevik.nomorebook.client.screen;

public record WikiReaderOutlineEntryViewModel(String nodeId, String label, int depth, boolean category, boolean expanded, boolean selected, boolean activeTrail) {
    public WikiReaderOutlineEntryViewModel {
        nodeId = nodeId == null ? "" : nodeId.trim();
        label = label == null ? "" : label.trim();
        depth = Math.max(0, depth);
    }
}
