/*
 * Immutable sync payload holding a revision and a list of entries. The compact constructor clamps
 * the revision at zero and drops repeated keys, keeping the first, so each key appears at most
 * once per snapshot.
 */
package com.renrevik.nomorebook.book.attachment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record BookLibrarySyncSnapshot(
        long revision,
        List<BookLibrarySyncEntry> entries
) {
    public BookLibrarySyncSnapshot {
        revision = Math.max(0L, revision);
        entries = normalizeEntries(entries);
    }

    public BookLibrarySyncSnapshot(List<BookLibrarySyncEntry> entries) {
        // The entries-only form sets the revision to 0.
        this(0L, entries);
    }

    public Map<String, Object> toStableMap() {
        return AttachmentValues.immutableLinkedMap(
                "revision", revision,
                "entries", List.copyOf(entries.stream().map(BookLibrarySyncEntry::toStableMap).toList())
        );
    }

    private static List<BookLibrarySyncEntry> normalizeEntries(List<BookLibrarySyncEntry> sourceEntries) {
        LinkedHashMap<String, BookLibrarySyncEntry> normalizedEntries = new LinkedHashMap<>();
        // A null list is treated as empty. A null element fails when dedupeKey is called on it.
        for (BookLibrarySyncEntry entry : sourceEntries == null ? List.<BookLibrarySyncEntry>of() : sourceEntries) {
            normalizedEntries.putIfAbsent(entry.dedupeKey(), entry);
        }
        return List.copyOf(normalizedEntries.values());
    }
}
