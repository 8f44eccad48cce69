/*
 * One book in a library, normalized on construction so later code sees a non-null source, unlock
 * time and version tag. dedupeKey and toStableMap derive a key and a map from those fields.
 */
package com.renrevik.nomorebook.book.domain;

import java.time.Instant;
import java.util.Map;

public record BookLibraryEntry(String bookId, String displayName, BookSource source, Instant unlockedAt, String versionTag) {
    public BookLibraryEntry {
        bookId = DomainValues.requireText(bookId, "bookId");
        displayName = DomainValues.defaultText(displayName, bookId);
        // A missing source or unlock time becomes PATCHOULI or Instant.EPOCH, the same values the
        // sync codec substitutes for unreadable fields.
        source = source == null ? BookSource.defaultSource() : source;
        unlockedAt = unlockedAt == null ? Instant.EPOCH : unlockedAt;
        versionTag = DomainValues.defaultText(versionTag, "unversioned");
    }

    /**
     * Joins the source's serialized name and the id, so PATCHOULI with bookId guide gives
     * patchouli|guide, and equal ids from different sources stay distinct.
     */
    public String dedupeKey() {
        return source.serializedName() + "|" + bookId;
    }

    public Map<String, Object> toStableMap() {
        return DomainValues.immutableLinkedMap(
            "bookId", bookId,
            "displayName", displayName,
            "source", source.serializedName(),
            "unlockedAt", unlockedAt.toString(),
            "versionTag", versionTag
        );
    }
}
