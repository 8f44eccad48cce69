/*
 * Outcome of loading a book's content: a status, a message, and either the content or fallback
 * content. The factories set content only on success and leave it null otherwise, where a fallback
 * may be supplied instead.
 */
package com.renrevik.nomorebook.client.patchouli;

public record PatchouliBookLoadResult(
        PatchouliBookLoadStatus status,
        String message,
        PatchouliBookContent content,
        PatchouliBookContent fallbackContent) {
    public PatchouliBookLoadResult {
        // A null status is read as a missing resource and a null message as empty; both content
        // fields are kept as given, possibly null.
        status = status == null ? PatchouliBookLoadStatus.RESOURCE_MISSING : status;
        message = message == null ? "" : message;
    }

    public static PatchouliBookLoadResult success(PatchouliBookContent content) {
        return new PatchouliBookLoadResult(PatchouliBookLoadStatus.SUCCESS, "", content, null);
    }

    public static PatchouliBookLoadResult missingResource(String message, PatchouliBookContent fallbackContent) {
        return new PatchouliBookLoadResult(PatchouliBookLoadStatus.RESOURCE_MISSING, message, null, fallbackContent);
    }

    public static PatchouliBookLoadResult contentErrored(String message, PatchouliBookContent fallbackContent) {
        return new PatchouliBookLoadResult(PatchouliBookLoadStatus.CONTENT_ERRORED, message, null, fallbackContent);
    }
}
