/*
 * Holds one process-wide snapshot of the library entries the client is authorized for, and answers
 * lookups against it. Writers swap the whole snapshot through replace or clear. Readers go through
 * a volatile field, so each query works on the single snapshot it read, without locking.
 */
package com.renrevik.nomorebook.client.library;

import com.renrevik.nomorebook.book.attachment.BookLibrarySyncEntry;
import com.renrevik.nomorebook.book.attachment.BookLibrarySyncSnapshot;
import com.renrevik.nomorebook.book.domain.BookSource;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class ClientBookLibraryCache {
    private static final BookLibrarySyncSnapshot EMPTY_SNAPSHOT = new BookLibrarySyncSnapshot(List.of());
    private static final ClientBookLibraryCache GLOBAL = new ClientBookLibraryCache();

    private volatile BookLibrarySyncSnapshot snapshot = EMPTY_SNAPSHOT;

    public static ClientBookLibraryCache global() {
        return GLOBAL;
    }

    /**
     * A null snapshot falls back to the shared empty one, so readers never see null.
     */
    public void replace(BookLibrarySyncSnapshot nextSnapshot) {
        snapshot = Objects.requireNonNullElse(nextSnapshot, EMPTY_SNAPSHOT);
    }

    public void clear() {
        snapshot = EMPTY_SNAPSHOT;
    }

    public BookLibrarySyncSnapshot snapshot() {
        return snapshot;
    }

    public List<BookLibrarySyncEntry> authorizedEntries() {
        return snapshot.entries();
    }

    public boolean isAuthorized(String bookId, BookSource source) {
        return findAuthorized(bookId, source).isPresent();
    }

    /**
     * Blank or null ids never match. The id is trimmed and a null source becomes
     * BookSource.defaultSource() before comparing, so (" abc ", null) looks for bookId "abc" with
     * the default source. The first matching entry in snapshot order wins.
     */
    public Optional<BookLibrarySyncEntry> findAuthorized(String bookId, BookSource source) {
        if (bookId == null || bookId.isBlank()) {
            return Optional.empty();
        }
        String normalizedBookId = bookId.trim();
        BookSource normalizedSource = source == null ? BookSource.defaultSource() : source;
        return snapshot.entries().stream()
                .filter(entry -> entry.bookId().equals(normalizedBookId) && entry.source() == normalizedSource)
                .findFirst();
    }
}
