/*
 * Checks that guide books in the player's own inventory move into the library: books carried at
 * login, books given later, and books put into the player's slots while a chest menu is open. Each
 * collected book leaves its slot, and a copy of a book already filed is still removed but adds no
 * entry. The inventory helper renders the slots as text such as "[0=1 minecraft:stick]", so one
 * assertion shows both what left and what stayed.
 */
package com.renrevik.nomorebook.book.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nomorebook.book.attachment.BookLibrary;
import com.renrevik.nomorebook.book.attachment.BookLibraryPlayerAttachment;
import com.renrevik.nomorebook.book.domain.BookLibraryEntry;
import com.renrevik.nomorebook.book.domain.BookSource;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import standin.Game;

class BookCollectionTest {
    @Test
    void booksCarriedAtLoginLeaveTheirSlotsAndEnterTheLibrary() {
        Game game = Game.start(Game.DEFAULT_BOOKS);
        game.run("give minecraft:stick");
        // The unlock time must fall between this instant and the check, which proves it is stamped
        // when the book is collected.
        Instant before = Instant.now();

        // "relog sample:guide" relogs with the book carried, so collection happens at login.
        game.run("relog sample:guide");

        assertEquals("[0=1 minecraft:stick]", inventory(game));
        BookLibraryEntry entry = BookLibraryPlayerAttachment.get(game.player).entries().get(0);
        assertEquals(List.of("sample:guide", "Sample Guide", BookSource.PATCHOULI),
                List.of(entry.bookId(), entry.displayName(), entry.source()));
        assertFalse(entry.unlockedAt().isBefore(before) || entry.unlockedAt().isAfter(Instant.now()));
    }

    @Test
    void booksPutIntoTheInventoryLaterAreCollectedOnce() {
        Game game = Game.start(Game.DEFAULT_BOOKS);

        game.run("givebook sample:guide");
        assertEquals("[]", inventory(game));
        assertEquals(List.of("sample:guide"), bookIds(BookLibraryPlayerAttachment.get(game.player)));

        // A second copy of the filed book is removed without a new entry, so the revision stays at
        // 1.
        game.run("givebook sample:guide");
        game.run("give minecraft:stick");
        assertEquals("[0=1 minecraft:stick]", inventory(game));
        BookLibrary library = BookLibraryPlayerAttachment.get(game.player);
        assertEquals(List.of("sample:guide"), bookIds(library));
        assertEquals(1, library.revision());
    }

    @Test
    void withAChestOpenOnlyBooksInThePlayersOwnSlotsAreCollected() throws InterruptedException {
        Game game = Game.start(Game.DEFAULT_BOOKS);
        game.run("chest");
        // The weak reference lets the end of the test check that nothing keeps the closed chest's
        // menu alive.
        WeakReference<AbstractContainerMenu> chest = new WeakReference<>(game.player.f_36096_);

        // Slot 0 of the open menu belongs to the chest, so a book put there stays where it is and
        // the library stays empty.
        game.run("put 0 sample:guide");
        assertEquals(List.of(), bookIds(BookLibraryPlayerAttachment.get(game.player)));

        // Slot 27 lies in the player's own part of the menu, so that book is collected while the
        // chest's slot 0 keeps its copy.
        game.run("put 27 sample:guide");
        assertTrue(game.player.f_36096_.m_38853_(27).m_7993_().m_41619_());
        assertEquals("1 patchouli:guide_book", game.player.f_36096_.m_38853_(0).m_7993_().toString());
        assertEquals(List.of("sample:guide"), bookIds(BookLibraryPlayerAttachment.get(game.player)));

        game.run("close");
        // Up to 50 tries 10 ms apart, about half a second, because System.gc only requests a
        // collection.
        for (int attempt = 0; attempt < 50 && chest.get() != null; attempt++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(chest.get(), "the closed chest's menu is still held");
    }

    private static List<String> bookIds(BookLibrary library) {
        return library.entries().stream().map(BookLibraryEntry::bookId).toList();
    }

    /**
     * Lists each slot whose stack fails the m_41619_ check as slot=stack, comma separated, giving
     * "[]" when no slot qualifies.
     */
    private static String inventory(Game game) {
        StringBuilder out = new StringBuilder("[");
        for (int slot = 0; slot < game.player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = game.player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) {
                out.append(out.length() > 1 ? ", " : "").append(slot).append('=').append(stack);
            }
        }
        return out.append(']').toString();
    }
}
