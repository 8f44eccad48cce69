/*
 * Turns a book id into a parse result. The id is first checked for blank input and format, then
 * content is fetched from the injected source, and its load status is translated into the matching
 * parse status. A null load result is treated as a missing resource with a generated fallback
 * page.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public final class PatchouliContractBookParser {
    /**
     * Ids need a lowercase namespace, a colon and a lowercase path that may contain slashes; for
     * example, "mymod:guide/basics" matches while "MyMod:Guide" does not.
     */
    private static final Pattern BOOK_ID_PATTERN = Pattern.compile("^[a-z0-9_.-]+:[a-z0-9_/.-]+$");

    private final PatchouliBookContentSource source;

    public PatchouliContractBookParser(PatchouliBookContentSource source) {
        this.source = Objects.requireNonNull(source, "source");
    }

    public PatchouliParseResult parse(String bookId) {
        if (bookId == null || bookId.isBlank()) {
            return PatchouliParseResult.invalidBookId(bookId, "Book id must not be blank.");
        }
        if (!BOOK_ID_PATTERN.matcher(bookId).matches()) {
            return PatchouliParseResult.invalidBookId(bookId, "Invalid Patchouli book id: " + bookId);
        }

        PatchouliBookLoadResult loaded = source.findByBookId(bookId);
        if (loaded == null) {
            return PatchouliParseResult.missingResource(
                    bookId,
                    "Missing Patchouli content for " + bookId,
                    missingResourceFallback(bookId));
        }
        // The message and fallback from the source pass through unchanged; on success any message
        // is dropped.
        return switch (loaded.status()) {
            case SUCCESS -> PatchouliParseResult.success(bookId, loaded.content());
            case RESOURCE_MISSING -> PatchouliParseResult.missingResource(bookId, loaded.message(), loaded.fallbackContent());
            case CONTENT_ERRORED -> PatchouliParseResult.contentErrored(bookId, loaded.message(), loaded.fallbackContent());
        };
    }

    /**
     * Builds an empty outline and a one-node body under the key missing_resource, so the reader
     * still has a page to show.
     */
    private static PatchouliBookContent missingResourceFallback(String bookId) {
        return new PatchouliBookContent(
                "Unavailable Book",
                List.of(),
                Map.of("missing_resource", List.of(new PatchouliBodyNode(
                        PatchouliBodyNodeKind.MISSING_RESOURCE,
                        "Patchouli content unavailable for " + bookId))));
    }
}
