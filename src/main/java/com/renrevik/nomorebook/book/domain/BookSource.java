/*
 * Origins a book entry can come from, each with the lowercase name used on the wire and in dedupe
 * keys.
 */
package com.renrevik.nomorebook.book.domain;

public enum BookSource {
    PATCHOULI("patchouli"),
    SYNTHETIC("synthetic");

    private final String serializedName;

    BookSource(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Fallback used by BookLibraryEntry and by BookLibrarySyncPayloadCodec.parseSource for null,
     * blank or unknown names.
     */
    public static BookSource defaultSource() {
        return PATCHOULI;
    }
}
