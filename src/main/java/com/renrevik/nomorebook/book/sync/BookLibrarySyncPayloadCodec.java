/*
 * Serializes a book library snapshot into a network buffer and back. write puts the revision
 * first, then the entry count, then five fields per entry, and read consumes them in exactly that
 * order, so both sides must change together. parseSource and parseInstant turn the string fields
 * back into a BookSource and an Instant, replacing anything unreadable with defaults instead of
 * failing the packet.
 */
package com.renrevik.nomorebook.book.sync;

import com.renrevik.nomorebook.book.attachment.BookLibrarySyncEntry;
import com.renrevik.nomorebook.book.attachment.BookLibrarySyncSnapshot;
import com.renrevik.nomorebook.book.domain.BookSource;

import java.time.DateTimeException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public final class BookLibrarySyncPayloadCodec {
    private BookLibrarySyncPayloadCodec() {
    }

    public static void write(FriendlyByteBuf buf, BookLibrarySyncSnapshot snapshot) {
        // A null snapshot is sent as one built from an empty entry list, so the receiver reads a
        // count of zero rather than the call failing.
        BookLibrarySyncSnapshot normalizedSnapshot = snapshot == null ? new BookLibrarySyncSnapshot(List.of()) : snapshot;
        List<BookLibrarySyncEntry> entries = normalizedSnapshot.entries();
        buf.m_130103_(normalizedSnapshot.revision());
        buf.m_130130_(entries.size());
        for (BookLibrarySyncEntry entry : entries) {
            buf.m_130070_(entry.bookId());
            buf.m_130070_(entry.displayName());
            buf.m_130070_(entry.source().serializedName());
            // Instant.toString produces ISO-8601 text, which parseInstant reads back with
            // Instant.parse.
            buf.m_130070_(entry.unlockedAt().toString());
            buf.m_130070_(entry.versionTag());
        }
    }

    public static BookLibrarySyncSnapshot read(FriendlyByteBuf buf) {
        long revision = buf.m_130258_();
        int size = buf.m_130242_();
        // The capacity is the received count, and the loop then reads exactly that many entries; a
        // count of zero yields an empty list.
        List<BookLibrarySyncEntry> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // Java evaluates constructor arguments left to right, so the five reads line up with
            // the write order bookId, displayName, source, unlockedAt, versionTag.
            entries.add(new BookLibrarySyncEntry(
                buf.m_130277_(),
                buf.m_130277_(),
                parseSource(buf.m_130277_()),
                parseInstant(buf.m_130277_()),
                buf.m_130277_()
            ));
        }
        return new BookLibrarySyncSnapshot(revision, entries);
    }

    /**
     * The match on serialized names is exact and case-sensitive: synthetic gives SYNTHETIC, while
     * Synthetic or any unknown name falls back to PATCHOULI, as null or blank input does.
     */
    public static BookSource parseSource(String serializedName) {
        if (serializedName == null || serializedName.isBlank()) {
            return BookSource.defaultSource();
        }
        for (BookSource candidate : BookSource.values()) {
            if (candidate.serializedName().equals(serializedName)) {
                return candidate;
            }
        }
        return BookSource.defaultSource();
    }

    /**
     * Trims before parsing; null, blank or non-ISO text such as abc becomes Instant.EPOCH, the
     * same default BookLibraryEntry uses for a missing time.
     */
    public static Instant parseInstant(String serializedValue) {
        if (serializedValue == null || serializedValue.isBlank()) {
            return Instant.EPOCH;
        }
        try {
            return Instant.parse(serializedValue.trim());
        } catch (DateTimeException ignored) {
            return Instant.EPOCH;
        }
    }
}
