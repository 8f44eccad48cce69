/*
 * Forge event handlers that attach the book library capability to every player entity and carry
 * the library over when a player is cloned. On clone, the old player's capabilities are revived
 * just long enough to copy its stored library to the new player. They are then invalidated again,
 * and the result is sent to the client.
 */
package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.NoMoreBook;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = NoMoreBook.MODID)
public final class BookLibraryAttachmentEvents {
    private BookLibraryAttachmentEvents() {
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only Player entities get the capability. All other entities are skipped.
        if (!(event.getObject() instanceof Player)) {
            return;
        }

        // A new Provider is created per player, so each player owns a separate Holder.
        event.addCapability(
                new ResourceLocation(NoMoreBook.MODID, "player_book_library"),
                new BookLibraryAttachmentTypes.Provider()
        );
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Forge invalidates a dead player's capabilities before Clone; revive them for the copy.
        event.getOriginal().reviveCaps();
        copyPlayerLibraryForClone(
                BookLibraryPlayerAttachment.access(event.getOriginal()),
                BookLibraryPlayerAttachment.access(event.getEntity())
        );
        // The original's capabilities are invalidated again after the copy, returning them to the
        // state Forge left them in.
        event.getOriginal().invalidateCaps();
        // Sync runs after the copy so the client receives the copied library. Sync only sends for
        // server players.
        BookLibraryPlayerAttachment.sync(event.getEntity());
    }

    static void copyPlayerLibraryForClone(
            BookLibraryAttachmentFacade.Access original,
            BookLibraryAttachmentFacade.Access replacement
    ) {
        BookLibraryAttachmentFacade.copyForClone(original, replacement);
    }
}
