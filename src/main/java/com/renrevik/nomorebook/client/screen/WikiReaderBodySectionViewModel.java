/*
 * Immutable data for one body section of the reader screen. The compact constructor turns null
 * into PARAGRAPH, an empty string or an empty list, and copies both lists so later edits to a
 * caller's list don't reach the record.
 */
package com.renrevik.nomorebook.client.screen;

import java.util.List;

public record WikiReaderBodySectionViewModel(Kind kind, String text, List<String> lines, List<String> payload) {
    public enum Kind {
        TITLE,
        PARAGRAPH,
        BULLET_LIST,
        BOOKMARK_LINK,
        LINK,
        IMAGE,
        ITEM,
        RECIPE,
        ENTITY,
        MULTIBLOCK,
        RELATIONS,
        QUEST,
        NATIVE_SPREAD,
        UNSUPPORTED,
        ERROR,
        MISSING_RESOURCE,
        EMPTY_STATE
    }

    /**
     * For sections with no payload; it passes an empty payload list.
     */
    public WikiReaderBodySectionViewModel(Kind kind, String text, List<String> lines) {
        this(kind, text, lines, List.of());
    }

    public WikiReaderBodySectionViewModel {
        kind = kind == null ? Kind.PARAGRAPH : kind;
        text = text == null ? "" : text;
        lines = lines == null ? List.of() : List.copyOf(lines);
        payload = payload == null ? List.of() : List.copyOf(payload);
    }
}
