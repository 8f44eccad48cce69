/*
 * Immutable per-player collection of unlocked books with a revision counter. Books are keyed by
 * source plus book id and kept in insertion order. add returns either the same instance or a copy
 * whose revision is one higher, so callers can spot a no-op by comparing references. Snapshots
 * convert the library to and from its sync form, and outgoing snapshots are sorted by key.
 */
package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.book.domain.BookLibraryEntry;
import com.renrevik.nomorebook.book.domain.BookSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public final class BookLibrary {
    private final long revision;
    private final LinkedHashMap<String, BookLibraryEntry> entriesByKey;

    private BookLibrary(long revision, LinkedHashMap<String, BookLibraryEntry> entriesByKey) {
        // Negative revisions are clamped to zero. The map is copied so that later changes to the
        // argument cannot reach this instance.
        this.revision = Math.max(0L, revision);
        this.entriesByKey = new LinkedHashMap<>(entriesByKey);
    }

    public static BookLibrary empty() {
        return new BookLibrary(0L, new LinkedHashMap<>());
    }

    public static BookLibrary fromSyncSnapshot(BookLibrarySyncSnapshot snapshot) {
        // A null snapshot is treated as an empty one with revision 0.
        BookLibrarySyncSnapshot normalizedSnapshot = snapshot == null ? new BookLibrarySyncSnapshot(List.of()) : snapshot;
        LinkedHashMap<String, BookLibraryEntry> entries = new LinkedHashMap<>();
        for (BookLibrarySyncEntry entry : normalizedSnapshot.entries()) {
            // putIfAbsent keeps the first entry for a repeated key. The snapshot constructor has
            // already removed duplicates, so this is a second guard.
            entries.putIfAbsent(
                    entry.dedupeKey(),
                    new BookLibraryEntry(
                            entry.bookId(),
                            entry.displayName(),
                            entry.source(),
                            entry.unlockedAt(),
                            entry.versionTag()
                    )
            );
        }
        return new BookLibrary(normalizedSnapshot.revision(), entries);
    }

    public BookLibrary add(BookLibraryEntry entry) {
        BookLibraryEntry normalizedEntry = Objects.requireNonNull(entry, "entry");
        // A key that is already present returns this, not a copy. The existing entry wins even if
        // its name, time or version differ.
        if (entriesByKey.containsKey(normalizedEntry.dedupeKey())) {
            return this;
        }

        LinkedHashMap<String, BookLibraryEntry> updatedEntries = new LinkedHashMap<>(entriesByKey);
        updatedEntries.put(normalizedEntry.dedupeKey(), normalizedEntry);
        // Each successful add raises the revision by one. For example, revision 3 with two books
        // becomes revision 4 with three books.
        return new BookLibrary(revision + 1L, updatedEntries);
    }

    public boolean containsBook(String bookId, BookSource source) {
        // Builds the key the same way BookLibrarySyncEntry.dedupeKey does: the serialized source,
        // a pipe, then the book id. bookId goes through requireText and source goes through
        // defaultSource first.
        String dedupeKey = AttachmentValues.defaultSource(source).serializedName()
                + "|" + AttachmentValues.requireText(bookId, "bookId");
        return entriesByKey.containsKey(dedupeKey);
    }

    public List<BookLibraryEntry> entries() {
        return List.copyOf(entriesByKey.values());
    }

    public int size() {
        return entriesByKey.size();
    }

    public long revision() {
        return revision;
    }

    public BookLibrarySyncSnapshot toSyncSnapshot() {
        // Sorting by key makes snapshot order independent of the order books were unlocked. The
        // live map still keeps insertion order.
        return new BookLibrarySyncSnapshot(
                revision,
                entriesByKey.values().stream()
                        .map(BookLibrarySyncEntry::from)
                        .sorted((left, right) -> left.dedupeKey().compareTo(right.dedupeKey()))
                        .toList()
        );
    }
}
