/*
 * Immutable description of a book cleared for display; each of its three text fields is trimmed,
 * and a null becomes an empty string.
 */
package com.renrevik.nomorebook.client.patchouli;

public record PatchouliAuthorizedBook(String bookId, String displayName, String versionTag) {
    public PatchouliAuthorizedBook {
        bookId = normalize(bookId);
        displayName = normalize(displayName);
        versionTag = normalize(versionTag);
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
