/*
 * Library operations written against the Access interface, so they do not depend on Player. The
 * player attachment implements Access over the capability. add stores and syncs only when the
 * library actually changed, which it detects by BookLibrary.add returning the same instance.
 */
package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.book.domain.BookLibraryEntry;
import com.renrevik.nomorebook.book.domain.BookSource;

import java.util.Objects;

final class BookLibraryAttachmentFacade {
    private BookLibraryAttachmentFacade() {
    }

    static BookLibrary get(Access access) {
        return Objects.requireNonNull(access, "access").currentOrEmpty();
    }

    static boolean contains(Access access, String bookId, BookSource source) {
        return get(access).containsBook(bookId, source);
    }

    static boolean add(Access access, BookLibraryEntry entry) {
        Objects.requireNonNull(access, "access");
        BookLibrary existing = access.currentOrEmpty();
        BookLibrary updated = existing.add(Objects.requireNonNull(entry, "entry"));
        // Reference equality is enough here because BookLibrary.add returns this for a duplicate
        // key.
        if (updated == existing) {
            return false;
        }

        access.store(updated);
        // Store comes before sync because sync reads the stored library when it builds the
        // snapshot it sends.
        access.sync();
        return true;
    }

    static BookLibrarySyncSnapshot snapshot(Access access) {
        return get(access).toSyncSnapshot();
    }

    static void copyForClone(Access original, Access replacement) {
        Objects.requireNonNull(original, "original");
        Objects.requireNonNull(replacement, "replacement");
        // If the original has no capability, the replacement keeps whatever it already holds
        // instead of being reset to empty.
        if (!original.hasStoredLibrary()) {
            return;
        }

        replacement.store(original.currentOrEmpty());
    }

    interface Access {
        BookLibrary currentOrEmpty();

        void store(BookLibrary library);

        void sync();

        boolean hasStoredLibrary();
    }
}
