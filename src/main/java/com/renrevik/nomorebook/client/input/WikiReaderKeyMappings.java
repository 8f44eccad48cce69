/*
 * Holds the single key mapping for opening the wiki reader, together with its translation and
 * category keys. openWikiReader returns the same static instance on every call, so all callers
 * share one mapping object.
 */
package com.renrevik.nomorebook.client.input;

import net.minecraft.client.KeyMapping;

public final class WikiReaderKeyMappings {
    public static final String CATEGORY_KEY = "key.categories.nomorebook";
    public static final String OPEN_WIKI_READER_KEY = "key.nomorebook.open_wiki_reader";

    // 75 is the GLFW key code for K
    private static final KeyMapping OPEN_WIKI_READER = new KeyMapping(
        OPEN_WIKI_READER_KEY,
        75,
        CATEGORY_KEY
    );

    private WikiReaderKeyMappings() {
    }

    public static KeyMapping openWikiReader() {
        return OPEN_WIKI_READER;
    }
}
