/*
 * Bundles the three steps a collection run needs as plain functions: checking whether an entry is
 * already held, adding it, and removing the collected item. The caller decides where entries live
 * and what removal means. forPlayer wires the first two to the player's library attachment and
 * takes the removal step as given.
 */
package com.renrevik.nomorebook.book.collector;

import com.renrevik.nomorebook.book.attachment.BookLibraryPlayerAttachment;
import com.renrevik.nomorebook.book.domain.BookLibraryEntry;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;

public record BookCollectionContext(EntryAccess containsEntry, EntryAccess addEntry, Runnable removeCollectedItemAction) {
    /**
     * Every component is rejected when null, so contains, add and removeCollectedItem never need
     * to check them.
     */
    public BookCollectionContext {
        containsEntry = Objects.requireNonNull(containsEntry, "containsEntry");
        addEntry = Objects.requireNonNull(addEntry, "addEntry");
        removeCollectedItemAction = Objects.requireNonNull(removeCollectedItemAction, "removeCollectedItemAction");
    }

    public static BookCollectionContext forPlayer(Player player, Runnable removeCollectedItem) {
        Objects.requireNonNull(player, "player");
        // The lookup matches only bookId and source, so an entry that differs only in display name
        // or time still counts as held.
        return new BookCollectionContext(
                entry -> BookLibraryPlayerAttachment.contains(player, entry.bookId(), entry.source()),
                entry -> BookLibraryPlayerAttachment.add(player, entry),
                removeCollectedItem
        );
    }

    public boolean contains(BookLibraryEntry entry) {
        return containsEntry.apply(Objects.requireNonNull(entry, "entry"));
    }

    public boolean add(BookLibraryEntry entry) {
        return addEntry.apply(Objects.requireNonNull(entry, "entry"));
    }

    public void removeCollectedItem() {
        removeCollectedItemAction.run();
    }

    @FunctionalInterface
    public interface EntryAccess {
        /**
         * For the add function, false is read by BookCollectionService as the entry not being
         * newly stored.
         */
        boolean apply(BookLibraryEntry entry);
    }
}
