// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/** 0 result, 1..4 crafting grid, 5..8 armor (inventory 39..36), 9..35 main, 36..44 hotbar, 45 offhand (inventory 40). */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        SimpleContainer result = new SimpleContainer(1);
        SimpleContainer craftSlots = new SimpleContainer(4);
        // Plain slots throughout, unlike Minecraft, whose result slot is a ResultSlot and whose
        // armor slots accept only matching equipment.
        m_38897_(new Slot(result, 0, 154, 28));
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 2; column++) {
                m_38897_(new Slot(craftSlots, column + row * 2, 98 + column * 18, 18 + row * 18));
            }
        }
        for (int armor = 0; armor < 4; armor++) {
            m_38897_(new Slot(inventory, 39 - armor, 8, 8 + armor * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        }
        m_38897_(new Slot(inventory, 40, 77, 62));
    }
}
