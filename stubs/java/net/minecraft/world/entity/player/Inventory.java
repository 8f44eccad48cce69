// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 41 stacks: 0..8 hotbar, 9..35 main, 36..39 armor (feet..head), 40 offhand. */
public class Inventory implements Container {
    private static final int ITEM_SLOTS = 36;

    private final NonNullList<ItemStack> stacks = NonNullList.m_122780_(41, ItemStack.f_41583_);

    public Inventory(Player player) {
    }

    @Override
    public int m_6643_() {
        return stacks.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        stacks.set(slot, stack);
    }

    @Override
    public void m_6596_() {
    }

    /** Host side: add. Moves the stack into the first empty hotbar/main slot (the argument is emptied); false when full. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        for (int slot = 0; slot < ITEM_SLOTS; slot++) {
            if (stacks.get(slot).m_41619_()) {
                stacks.set(slot, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
        }
        return false;
    }
}
