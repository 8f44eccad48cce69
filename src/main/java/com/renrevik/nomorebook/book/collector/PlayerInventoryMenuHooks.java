/*
 * Attaches one slot listener per menu and passes slot activity to a MenuHookCallback. attach
 * records the menu and registers the listener under the map lock, then runs the callback's
 * catch-up pass over current contents. Only after that does the listener forward live changes;
 * changes reported before then are dropped, and the catch-up reads the slots directly instead.
 * HookedPlayer separates the current-menu lookup from Minecraft's Player, so the logic can also
 * run without one.
 */
package com.renrevik.nomorebook.book.collector;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;

public final class PlayerInventoryMenuHooks {
    /**
     * Receives both the catch-up pass and every forwarded slot change for all menus hooked through
     * this instance.
     */
    private final MenuHookCallback callback;
    /**
     * Weak keys let discarded menus drop out without an explicit detach; the values must not hold
     * the menu, so the listener stays with the menu alone. Compound checks still need the map's own
     * lock, as taken in attach.
     */
    private final Map<AbstractContainerMenu, Boolean> hookedMenus = Collections.synchronizedMap(new WeakHashMap<>());

    public PlayerInventoryMenuHooks(MenuHookCallback callback) {
        this.callback = Objects.requireNonNull(callback);
    }

    public boolean attachCurrentMenu(Player player) {
        return attachCurrentMenu(hookedPlayer(player));
    }

    public boolean attach(Player player, AbstractContainerMenu menu) {
        return attach(hookedPlayer(player), menu);
    }

    boolean attachCurrentMenu(HookedPlayer player) {
        return attach(player, player.currentMenu());
    }

    boolean attach(HookedPlayer player, AbstractContainerMenu menu) {
        // A null player throws, but a null menu just returns false, so a player with no open menu
        // is not an error.
        Objects.requireNonNull(player);
        if (menu == null) {
            return false;
        }
        SlotTrackingListener listener;
        synchronized (hookedMenus) {
            // The check and insert run under one lock, so two racing attaches for the same menu
            // register only one listener and the second returns false.
            if (hookedMenus.containsKey(menu)) {
                return false;
            }
            listener = new SlotTrackingListener(player, menu, callback);
            hookedMenus.put(menu, Boolean.TRUE);
            menu.m_38893_(listener);
        }
        // Catch up on existing slot contents before live slot events are forwarded.
        callback.onMenuAttached(player, menu);
        // Set only after the catch-up, so slot events raised while it runs are ignored, including
        // those from a slot being cleared.
        listener.markReady();
        return true;
    }

    /**
     * Always wraps the player in MinecraftHookedPlayer, which SlotBookCollectionContext requires.
     */
    static HookedPlayer hookedPlayer(Player player) {
        Objects.requireNonNull(player);
        return new MinecraftHookedPlayer(player);
    }

    public interface HookedPlayer {
        /**
         * Defaults to null, which makes PlayerBookCollectorCallback treat every slot as the
         * player's own.
         */
        default Player player() {
            return null;
        }

        /**
         * May return null, which attach answers with false.
         */
        AbstractContainerMenu currentMenu();
    }

    static final class MinecraftHookedPlayer implements HookedPlayer {
        private final Player player;

        private MinecraftHookedPlayer(Player player) {
            this.player = player;
        }

        @Override
        public Player player() {
            return player;
        }

        @Override
        public AbstractContainerMenu currentMenu() {
            return player.f_36096_;
        }
    }

    public interface MenuHookCallback {
        void onMenuAttached(HookedPlayer player, AbstractContainerMenu menu);

        void onSlotChanged(HookedPlayer player, AbstractContainerMenu menu, int slotIndex, ItemStack stack);

        /**
         * Ignores both events, for hooking menus without acting on them.
         */
        static MenuHookCallback noop() {
            return new MenuHookCallback() {
                @Override
                public void onMenuAttached(HookedPlayer player, AbstractContainerMenu menu) {
                }

                @Override
                public void onSlotChanged(HookedPlayer player, AbstractContainerMenu menu, int slotIndex, ItemStack stack) {
                }
            };
        }
    }

    private static final class SlotTrackingListener implements ContainerListener {
        private final HookedPlayer player;
        private final AbstractContainerMenu menu;
        private final MenuHookCallback callback;
        /**
         * False until attach finishes the catch-up pass; while false, every slot notification is
         * dropped.
         */
        private boolean ready;

        private SlotTrackingListener(HookedPlayer player, AbstractContainerMenu menu, MenuHookCallback callback) {
            this.player = player;
            this.menu = menu;
            this.callback = callback;
        }

        @Override
        public void m_7934_(AbstractContainerMenu containerToSend, int slotIndex, ItemStack stack) {
            if (!ready) {
                return;
            }
            // Forwards the menu stored at construction, not the containerToSend argument.
            callback.onSlotChanged(player, menu, slotIndex, stack);
        }

        @Override
        public void m_142153_(AbstractContainerMenu containerMenu, int dataSlotIndex, int value) {
        }

        private void markReady() {
            this.ready = true;
        }
    }
}
