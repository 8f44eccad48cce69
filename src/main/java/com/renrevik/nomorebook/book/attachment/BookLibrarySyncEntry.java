/*
 * Network and snapshot form of one library entry, normalized in the compact constructor: a book id
 * is required and the other fields get fallbacks. dedupeKey identifies an entry by source and id,
 * the same key BookLibrary uses.
 */
package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.book.domain.BookLibraryEntry;
import com.renrevik.nomorebook.book.domain.BookSource;

import java.time.Instant;
import java.util.Map;

public record BookLibrarySyncEntry(
        String bookId,
        String displayName,
        BookSource source,
        Instant unlockedAt,
        String versionTag
) {
    public BookLibrarySyncEntry {
        bookId = AttachmentValues.requireText(bookId, "bookId");
        // bookId is the fallback passed for displayName, so it must be normalized on the line
        // above first.
        displayName = AttachmentValues.defaultText(displayName, bookId);
        source = AttachmentValues.defaultSource(source);
        unlockedAt = AttachmentValues.defaultInstant(unlockedAt);
        versionTag = AttachmentValues.defaultText(versionTag, "unversioned");
    }

    public static BookLibrarySyncEntry from(BookLibraryEntry entry) {
        return new BookLibrarySyncEntry(
                entry.bookId(),
                entry.displayName(),
                entry.source(),
                entry.unlockedAt(),
                entry.versionTag()
        );
    }

    /**
     * Keys go in a fixed order and every value is a string, so equal entries produce maps of the
     * same shape.
     */
    Map<String, Object> toStableMap() {
        return AttachmentValues.immutableLinkedMap(
                "bookId", bookId,
                "displayName", displayName,
                "source", source.serializedName(),
                "unlockedAt", unlockedAt.toString(),
                "versionTag", versionTag
        );
    }

    String dedupeKey() {
        // For example, source serialized as s with id b gives s|b. Names, times and versions are
        // ignored, so two unlocks of the same book from the same source collide.
        return source.serializedName() + "|" + bookId;
    }
}
