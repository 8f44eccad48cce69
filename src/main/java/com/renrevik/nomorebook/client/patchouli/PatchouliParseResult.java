/*
 * Outcome of parsing a book id, returned by the contract parser: a status, the id as given, a
 * message, and content or fallback content. Unlike the load result it applies no defaults, so any
 * field may be null.
 */
package com.renrevik.nomorebook.client.patchouli;

public record PatchouliParseResult(
        PatchouliParseStatus status,
        String bookId,
        String message,
        PatchouliBookContent content,
        PatchouliBookContent fallbackContent) {
    public static PatchouliParseResult success(String bookId, PatchouliBookContent content) {
        return new PatchouliParseResult(PatchouliParseStatus.SUCCESS, bookId, "", content, null);
    }

    /**
     * An invalid id carries neither content nor fallback, leaving only the message to show.
     */
    public static PatchouliParseResult invalidBookId(String bookId, String message) {
        return new PatchouliParseResult(PatchouliParseStatus.INVALID_BOOK_ID, bookId, message, null, null);
    }

    public static PatchouliParseResult missingResource(
            String bookId,
            String message,
            PatchouliBookContent fallbackContent) {
        return new PatchouliParseResult(PatchouliParseStatus.RESOURCE_MISSING, bookId, message, null, fallbackContent);
    }

    public static PatchouliParseResult contentErrored(
            String bookId,
            String message,
            PatchouliBookContent fallbackContent) {
        return new PatchouliParseResult(PatchouliParseStatus.CONTENT_ERRORED, bookId, message, null, fallbackContent);
    }
}
