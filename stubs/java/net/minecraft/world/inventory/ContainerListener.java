// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ContainerListener: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerListener {
    /** slotChanged. */
    void m_7934_(AbstractContainerMenu menu, int slotIndex, ItemStack stack);

    /** dataChanged. */
    void m_142153_(AbstractContainerMenu menu, int dataSlotIndex, int value);
}
