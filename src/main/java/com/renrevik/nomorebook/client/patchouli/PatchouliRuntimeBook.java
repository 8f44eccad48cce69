/*
 * Immutable summary of one runtime book: id, title, cover texture, landing text, its category tree
 * and a contentsErrored flag kept as given.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.List;

public record PatchouliRuntimeBook(
    String bookId,
    String title,
    String coverTexture,
    String landingText,
    List<PatchouliRuntimeCategory> categories,
    boolean contentsErrored
) {
    /**
     * Every string is trimmed with null becoming "", and the category list is copied immutably,
     * null giving an empty list.
     */
    public PatchouliRuntimeBook {
        bookId = normalize(bookId);
        title = normalize(title);
        coverTexture = normalize(coverTexture);
        landingText = landingText == null ? "" : landingText.trim();
        categories = categories == null ? List.of() : List.copyOf(categories);
    }

    /**
     * Builds a book with no categories.
     */
    public PatchouliRuntimeBook(
        String bookId,
        String title,
        String coverTexture,
        String landingText,
        boolean contentsErrored
    ) {
        this(bookId, title, coverTexture, landingText, List.of(), contentsErrored);
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
