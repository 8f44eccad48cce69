// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** Slots plus the slot listeners that broadcastChanges tells about changed stacks. Identity equals. */
public abstract class AbstractContainerMenu {
    /** slots. */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final NonNullList<ItemStack> lastSlots = NonNullList.m_122779_();
    private final List<ContainerListener> listeners = new ArrayList<>();

    protected AbstractContainerMenu() {
    }

    /** addSlot. */
    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** getSlot. */
    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** addSlotListener: adds it if absent, then broadcasts at once. */
    public void m_38893_(ContainerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            m_38946_();
        }
    }

    /** broadcastChanges: for each slot whose stack no longer matches the last broadcast copy, tells every listener. */
    public void m_38946_() {
        for (int index = 0; index < f_38839_.size(); index++) {
            ItemStack current = f_38839_.get(index).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(index), current)) {
                ItemStack copy = current.m_41777_();
                lastSlots.set(index, copy);
                for (ContainerListener listener : listeners) {
                    listener.m_7934_(this, index, copy);
                }
            }
        }
    }
}
