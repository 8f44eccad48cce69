/*
 * Forge event handlers that hook each player's menus with the slot listener. This happens on login
 * after syncing the library attachment, on respawn, and whenever a container opens. All three
 * routes go through one shared PlayerInventoryMenuHooks, which refuses a menu it already hooked,
 * so repeated events for the same menu do nothing.
 */
package com.renrevik.nomorebook.book.collector;

import com.renrevik.nomorebook.NoMoreBook;
import com.renrevik.nomorebook.book.attachment.BookLibraryPlayerAttachment;

import java.util.Objects;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = NoMoreBook.MODID)
public final class PlayerBookCollectionEvents {
    /**
     * Shared by every player. configureMenuHooks replaces it for all later events, while menus
     * hooked through the previous instance keep their listeners.
     */
    private static PlayerInventoryMenuHooks menuHooks = new PlayerInventoryMenuHooks(new PlayerBookCollectorCallback());

    private PlayerBookCollectionEvents() {
    }

    public static void configureMenuHooks(PlayerInventoryMenuHooks hooks) {
        menuHooks = Objects.requireNonNull(hooks);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The attachment is synced before the current menu is hooked, and the hook result is not
        // used.
        BookLibraryPlayerAttachment.sync(event.getEntity());
        handlePlayerLogin(menuHooks, PlayerInventoryMenuHooks.hookedPlayer(event.getEntity()));
    }

    /**
     * A respawned player is a new entity whose inventory menu is not hooked yet.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        handlePlayerLogin(menuHooks, PlayerInventoryMenuHooks.hookedPlayer(event.getEntity()));
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        handleContainerOpen(menuHooks, PlayerInventoryMenuHooks.hookedPlayer(event.getEntity()), event.getContainer());
    }

    /**
     * Split from the event method so hooks and player can be passed in directly. It returns false
     * when the player has no current menu or that menu is already hooked.
     */
    static boolean handlePlayerLogin(PlayerInventoryMenuHooks hooks, PlayerInventoryMenuHooks.HookedPlayer player) {
        return hooks.attachCurrentMenu(player);
    }

    static boolean handleContainerOpen(
            PlayerInventoryMenuHooks hooks,
            PlayerInventoryMenuHooks.HookedPlayer player,
            AbstractContainerMenu menu
    ) {
        return hooks.attach(player, menu);
    }
}
