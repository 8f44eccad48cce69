/*
 * Static entry points for reading and changing a player's book library. Each call wraps the Player
 * in a HolderAccess record and hands it to BookLibraryAttachmentFacade. HolderAccess resolves the
 * capability on demand, so the lookup is repeated for every operation rather than cached.
 */
package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.book.domain.BookLibraryEntry;
import com.renrevik.nomorebook.book.domain.BookSource;
import com.renrevik.nomorebook.book.sync.NoMoreBookNetwork;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;

public final class BookLibraryPlayerAttachment {
    private BookLibraryPlayerAttachment() {
    }

    public static BookLibrary get(Player player) {
        return BookLibraryAttachmentFacade.get(access(player));
    }

    public static boolean contains(Player player, String bookId, BookSource source) {
        return BookLibraryAttachmentFacade.contains(access(player), bookId, source);
    }

    public static boolean add(Player player, BookLibraryEntry entry) {
        return BookLibraryAttachmentFacade.add(access(player), entry);
    }

    public static BookLibrarySyncSnapshot snapshot(Player player) {
        return BookLibraryAttachmentFacade.snapshot(access(player));
    }

    public static void sync(Player player) {
        access(player).sync();
    }

    static BookLibraryAttachmentFacade.Access access(Player holder) {
        return new HolderAccess(holder);
    }

    private record HolderAccess(Player holder) implements BookLibraryAttachmentFacade.Access {
        private HolderAccess {
            Objects.requireNonNull(holder, "holder");
        }

        @Override
        public BookLibrary currentOrEmpty() {
            // A player without the capability reads as an empty library instead of failing.
            return resolve()
                    .map(capability -> capability.currentOrEmpty())
                    .orElse(BookLibrary.empty());
        }

        @Override
        public void store(BookLibrary library) {
            // Storing to a player without the capability is silently dropped, and the library
            // argument is not checked in that case.
            resolve().ifPresent(capability -> capability.store(Objects.requireNonNull(library, "library")));
        }

        @Override
        public void sync() {
            // Only server players are synced. For any other Player this does nothing.
            if (holder instanceof ServerPlayer serverPlayer) {
                // The snapshot is built from the stored state at call time, so sync must follow
                // store to send new entries.
                NoMoreBookNetwork.syncBookLibrary(serverPlayer, currentOrEmpty().toSyncSnapshot());
            }
        }

        @Override
        public boolean hasStoredLibrary() {
            // Reports whether the capability resolves, not whether any book has been added.
            return resolve().isPresent();
        }

        private LazyOptional<BookLibraryAttachmentTypes.Holder> resolve() {
            return holder.getCapability(BookLibraryAttachmentTypes.PLAYER_BOOK_LIBRARY);
        }
    }
}
