// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ChestMenu: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** The chest's slots first, then 27 main and 9 hotbar slots of the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(Inventory playerInventory, Container chest) {
        int chestSlots = chest.m_6643_();
        for (int slot = 0; slot < chestSlots; slot++) {
            m_38897_(new Slot(chest, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        }
        int top = 18 + (chestSlots + 8) / 9 * 18 + 13;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(playerInventory, column + (row + 1) * 9, 8 + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(playerInventory, column, 8 + column * 18, top + 58));
        }
    }
}
