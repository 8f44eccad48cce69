/*
 * Checks that a player's book library survives a relog and a respawn, that its entries are keyed
 * and ordered by source and then by book id, and how the revision is read back from a stored tag.
 * The game tests write book.json folders or use the default books, run commands on Game, and
 * compare BookLibrarySyncSnapshot values taken before and after. The tag tests build CompoundTags
 * by hand and read them through a fresh BookLibraryAttachmentTypes.Provider, so they need no
 * running game.
 */
package com.renrevik.nomorebook.book.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nomorebook.book.domain.BookLibraryEntry;
import com.renrevik.nomorebook.book.domain.BookSource;
import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;

import standin.Game;

class LibraryPersistenceTest {
    @Test
    void relogLoadsTheSavedLibraryInKeyOrderWithItsRevision(@TempDir Path books) throws IOException {
        // Zeta is given before alpha so that the order check after the relog shows the loaded
        // entries are sorted by key, not kept in the order they were added.
        for (String book : List.of("zeta/guide", "alpha/guide")) {
            Files.createDirectories(books.resolve(book));
            // Each folder path is given as namespace:path, so "zeta/guide" is handed out as
            // "zeta:guide".
            Files.writeString(books.resolve(book).resolve("book.json"), "{\"name\": \"" + book + "\"}");
        }
        Game game = Game.start(books);
        game.run("givebook zeta:guide");
        game.run("givebook alpha:guide");
        ServerPlayer original = game.player;
        // The snapshot comes from the player before the relog, and the assertNotSame below proves
        // the compared library belongs to a new player object.
        BookLibrarySyncSnapshot saved = BookLibraryPlayerAttachment.snapshot(original);

        game.run("relog");

        assertNotSame(original, game.player);
        BookLibrary loaded = BookLibraryPlayerAttachment.get(game.player);
        assertEquals(List.of("alpha:guide", "zeta:guide"), loaded.entries().stream().map(BookLibraryEntry::bookId).toList());
        // Two entries added one at a time give revision 2, and the relog must carry that number
        // over.
        assertEquals(2, loaded.revision());
        assertEquals(saved, loaded.toSyncSnapshot());
    }

    @Test
    void respawnedPlayerKeepsTheLibraryAndTheClientIsSentIt() {
        Game game = Game.start(Game.DEFAULT_BOOKS);
        game.run("givebook sample:guide");
        ServerPlayer original = game.player;
        BookLibrarySyncSnapshot before = BookLibraryPlayerAttachment.snapshot(original);
        // Clearing the client cache first means the cache can only match after the respawn if the
        // respawn sends the library again.
        ClientBookLibraryCache.global().clear();

        game.run("respawn");

        assertNotSame(original, game.player);
        assertEquals(before, BookLibraryPlayerAttachment.snapshot(game.player));
        assertEquals(before, ClientBookLibraryCache.global().snapshot());
        // the respawned player's inventory is watched too: another copy leaves it at once
        game.run("givebook sample:guide");
        assertTrue(game.player.m_150109_().m_8020_(0).m_41619_());
    }

    @Test
    void entriesAreKeyedBySourceThenBookId() {
        // Both entries leave display name, unlock time and version tag null, which the entry
        // record fills with defaults.
        BookLibrary library = BookLibrary.empty()
                .add(new BookLibraryEntry("a:guide", null, BookSource.SYNTHETIC, null, null))
                .add(new BookLibraryEntry("z:guide", null, BookSource.PATCHOULI, null, null));

        // The same book id under a different source is a new key, so the size grows from 2 to 3.
        assertEquals(3, library.add(new BookLibraryEntry("z:guide", null, BookSource.SYNTHETIC, null, null)).size());
        // The padded id trims to "z:guide" and the null source becomes the default patchouli
        // source, which is already present, so add returns the same library even though the
        // display name differs.
        assertSame(library, library.add(new BookLibraryEntry(" z:guide ", "Other name", null, null, null)));
        assertTrue(library.containsBook(" a:guide", BookSource.SYNTHETIC));
        assertTrue(library.containsBook("z:guide", null));
        assertFalse(library.containsBook("a:guide", BookSource.PATCHOULI));
        // Snapshot order goes by source first, so the patchouli z:guide comes before the synthetic
        // a:guide despite its later letter.
        assertEquals(List.of("z:guide", "a:guide"),
                library.toSyncSnapshot().entries().stream().map(BookLibrarySyncEntry::bookId).toList());
    }

    @Test
    void revisionReadFromATagIsTheStoredOneUnlessFewerThanItsEntries() {
        // A stored revision of 7 is above the two entries, so it is kept, and the entries come
        // back sorted even though they were written in reverse.
        BookLibrary stored = read(tag(7L, "b:two", "a:one"));
        assertEquals(7, stored.revision());
        assertEquals(List.of("a:one", "b:two"), stored.entries().stream().map(BookLibraryEntry::bookId).toList());

        // A revision of 1 with three entries is raised to 3, the entry count.
        assertEquals(3, read(tag(1L, "a:one", "b:two", "c:three")).revision());

        // With no revision and a repeated id, the duplicate collapses to one entry and the
        // revision becomes 1, matching that single entry.
        BookLibrary repeated = read(tag(null, "a:one", "a:one"));
        assertEquals(1, repeated.revision());
        assertEquals(1, repeated.size());
    }

    /**
     * Deserializes into a fresh provider and reads the holder through its capability, giving null
     * if the capability is absent.
     */
    private static BookLibrary read(CompoundTag tag) {
        BookLibraryAttachmentTypes.Provider provider = new BookLibraryAttachmentTypes.Provider();
        provider.deserializeNBT(tag);
        return provider.getCapability(BookLibraryAttachmentTypes.PLAYER_BOOK_LIBRARY)
                .map(BookLibraryAttachmentTypes.Holder::currentOrEmpty).orElse(null);
    }

    /**
     * Builds the stored layout: an optional "revision", then an "entries" list of compounds
     * holding "bookId" and "source", with every source written as "patchouli"; a null revision
     * leaves that key out.
     */
    private static CompoundTag tag(Long revision, String... bookIds) {
        CompoundTag root = new CompoundTag();
        if (revision != null) {
            root.m_128356_("revision", revision);
        }
        ListTag entries = new ListTag();
        for (String bookId : bookIds) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("bookId", bookId);
            entry.m_128359_("source", "patchouli");
            entries.add(entry);
        }
        root.m_128365_("entries", entries);
        return root;
    }
}
