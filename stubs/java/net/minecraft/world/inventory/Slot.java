// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.Slot: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    /** container. */
    public final Container f_40218_;
    private final int containerSlot;

    public Slot(Container container, int containerSlot, int x, int y) {
        this.f_40218_ = container;
        this.containerSlot = containerSlot;
    }

    /** getItem: the live stack in the container. */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(containerSlot);
    }

    /** set: writes into the container. */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(containerSlot, stack);
        m_6654_();
    }

    /** setChanged. */
    public void m_6654_() {
        f_40218_.m_6596_();
    }
}
