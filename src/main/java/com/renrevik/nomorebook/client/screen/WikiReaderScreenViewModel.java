/*
 * Carries everything the reader screen shows in one immutable snapshot: header text, book and page
 * positions, a status line with its tone, and the bookmark, outline and body section lists.
 */
package com.renrevik.nomorebook.client.screen;

import java.util.List;

public record WikiReaderScreenViewModel(
        String headerEyebrow,
        String headerTitle,
        String headerSubtitle,
        boolean bookSwitcherVisible,
        int selectedBookOrdinal,
        int totalBooks,
        int currentPageOrdinal,
        int totalReadablePages,
        String statusTitle,
        StatusTone statusTone,
        String statusMessage,
        List<WikiReaderBookmarkViewModel> bookmarks,
        List<WikiReaderOutlineEntryViewModel> outlineEntries,
        List<WikiReaderBodySectionViewModel> bodySections
) {
    /**
     * Null strings become "", a null tone becomes NORMAL, and counts and ordinals are floored at 0
     * but never checked against each other. Lists are copied with List.copyOf, so later changes to
     * the caller's list don't show through, and a null element in any list throws
     * NullPointerException.
     */
    public WikiReaderScreenViewModel {
        headerEyebrow = headerEyebrow == null ? "" : headerEyebrow;
        headerTitle = headerTitle == null ? "" : headerTitle;
        headerSubtitle = headerSubtitle == null ? "" : headerSubtitle;
        selectedBookOrdinal = Math.max(0, selectedBookOrdinal);
        totalBooks = Math.max(0, totalBooks);
        currentPageOrdinal = Math.max(0, currentPageOrdinal);
        totalReadablePages = Math.max(0, totalReadablePages);
        statusTitle = statusTitle == null ? "" : statusTitle;
        statusTone = statusTone == null ? StatusTone.NORMAL : statusTone;
        statusMessage = statusMessage == null ? "" : statusMessage;
        bookmarks = bookmarks == null ? List.of() : List.copyOf(bookmarks);
        outlineEntries = outlineEntries == null ? List.of() : List.copyOf(outlineEntries);
        bodySections = bodySections == null ? List.of() : List.copyOf(bodySections);
    }

    /**
     * NORMAL is the tone substituted when none is given.
     */
    public enum StatusTone {
        NORMAL,
        EMPTY,
        WARNING,
        ERROR
    }
}
