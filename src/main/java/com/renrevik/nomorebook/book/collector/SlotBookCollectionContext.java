/*
 * Builds BookCollectionContexts whose removal step clears one slot of a menu. forPlayer uses the
 * player's library for lookup and storage, while forAccess takes any lookup and add functions.
 * Clearing writes the empty stack, marks the slot changed and broadcasts the menu again.
 */
package com.renrevik.nomorebook.book.collector;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class SlotBookCollectionContext {
    private SlotBookCollectionContext() {
    }

    static BookCollectionContext forPlayer(
            PlayerInventoryMenuHooks.HookedPlayer player,
            AbstractContainerMenu menu,
            int slotIndex
    ) {
        Objects.requireNonNull(player, "player");
        // Throws IllegalArgumentException for any HookedPlayer that is not a
        // MinecraftHookedPlayer, before any book is looked at.
        Player minecraftPlayer = unwrapPlayer(player);
        return BookCollectionContext.forPlayer(minecraftPlayer, () -> clearSlot(menu, slotIndex));
    }

    static BookCollectionContext forAccess(
            AbstractContainerMenu menu,
            int slotIndex,
            BookCollectionContext.EntryAccess contains,
            BookCollectionContext.EntryAccess add
    ) {
        // Checking menu here makes a null menu fail when the context is created, not later when
        // the item is removed.
        Objects.requireNonNull(menu, "menu");
        return new BookCollectionContext(contains, add, () -> clearSlot(menu, slotIndex));
    }

    private static Player unwrapPlayer(PlayerInventoryMenuHooks.HookedPlayer player) {
        if (player instanceof PlayerInventoryMenuHooks.MinecraftHookedPlayer minecraftPlayer) {
            return minecraftPlayer.player();
        }
        throw new IllegalArgumentException("Slot collection requires a Minecraft-backed player");
    }

    private static void clearSlot(AbstractContainerMenu menu, int slotIndex) {
        Objects.requireNonNull(menu, "menu");
        // An index outside the menu's slot list does nothing, so -1 or an index equal to the slot
        // count returns without throwing.
        if (slotIndex < 0 || slotIndex >= menu.f_38839_.size()) {
            return;
        }
        Slot slot = menu.m_38853_(slotIndex);
        slot.m_5852_(ItemStack.f_41583_);
        slot.m_6654_();
        // Broadcast again so the menu's last copy of the slot is empty too; otherwise the same book
        // put here before the next broadcast matches that copy and is never reported.
        menu.m_38946_();
    }
}
