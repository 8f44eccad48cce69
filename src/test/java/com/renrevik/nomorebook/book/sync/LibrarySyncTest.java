/*
 * Checks that the client cache mirrors the server library at login and after each new entry, and
 * that BookLibrarySyncPayloadCodec.read applies fallbacks to bad fields. The wire test fills a
 * buffer by hand with two leading numbers and then five strings per entry: id, name, source,
 * timestamp and version tag. It expects a snapshot with revision 3 and three entries.
 */
package com.renrevik.nomorebook.book.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrevik.nomorebook.book.attachment.BookLibraryPlayerAttachment;
import com.renrevik.nomorebook.book.attachment.BookLibrarySyncEntry;
import com.renrevik.nomorebook.book.attachment.BookLibrarySyncSnapshot;
import com.renrevik.nomorebook.book.domain.BookSource;
import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.FriendlyByteBuf;

import standin.Game;

class LibrarySyncTest {
    @Test
    void clientHoldsTheServersEntriesAtLoginAndAfterEachNewEntry(@TempDir Path books) throws IOException {
        for (String book : List.of("sample/guide", "sample/atlas")) {
            Files.createDirectories(books.resolve(book));
            // The names hold a non-ASCII letter, so the equality checks also cover text outside
            // ASCII.
            Files.writeString(books.resolve(book).resolve("book.json"), "{\"name\": \"Führer " + book + "\"}");
        }
        Game game = Game.start(books);
        game.run("givebook sample:guide");
        // Clearing the cache means the equality after login can only come from what the relog
        // sends.
        ClientBookLibraryCache.global().clear();

        game.run("relog");
        assertEquals(BookLibraryPlayerAttachment.snapshot(game.player), ClientBookLibraryCache.global().snapshot());

        game.run("givebook sample:atlas");
        BookLibrarySyncSnapshot server = BookLibraryPlayerAttachment.snapshot(game.player);
        assertEquals(2, server.entries().size());
        assertEquals(server, ClientBookLibraryCache.global().snapshot());
    }

    @Test
    void blankOrUnknownSourcesAndBadTimestampsFallBackOnTheWire() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130103_(3L);
        buf.m_130130_(3);
        // In the first entry the empty source falls back to patchouli and the valid timestamp is
        // kept. In the second, "bogus" and "yesterday" fall back to patchouli and EPOCH. In the
        // third, the blank name, timestamp and tag become the id, EPOCH and "unversioned", while
        // "synthetic" is read as given.
        for (String field : List.of(
                "a:one", "One", "", "2024-01-02T03:04:05Z", "v1",
                "b:two", "Two", "bogus", "yesterday", "v2",
                "c:three", " ", "synthetic", " ", " ")) {
            buf.m_130070_(field);
        }

        BookLibrarySyncSnapshot snapshot = BookLibrarySyncPayloadCodec.read(buf);

        assertEquals(new BookLibrarySyncSnapshot(3L, List.of(
                new BookLibrarySyncEntry("a:one", "One", BookSource.PATCHOULI, Instant.parse("2024-01-02T03:04:05Z"), "v1"),
                new BookLibrarySyncEntry("b:two", "Two", BookSource.PATCHOULI, Instant.EPOCH, "v2"),
                new BookLibrarySyncEntry("c:three", "c:three", BookSource.SYNTHETIC, Instant.EPOCH, "unversioned"))),
                snapshot);
        // Nothing is left unread, so the reader consumes exactly five strings per entry.
        assertEquals(0, buf.readableBytes());
    }
}
