// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    /** EMPTY. */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item heldItem;
    private int amount;
    private CompoundTag nbt;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.heldItem = item;
        this.amount = count;
    }

    /** isEmpty: EMPTY, air or a count of 0 or less. */
    public boolean m_41619_() {
        return this == f_41583_ || heldItem == null || heldItem == BuiltInRegistries.AIR || amount <= 0;
    }

    /** getItem: air when empty. */
    public Item m_41720_() {
        return m_41619_() ? BuiltInRegistries.AIR : heldItem;
    }

    /** getCount: 0 when empty. */
    public int m_41613_() {
        return m_41619_() ? 0 : amount;
    }

    /** setCount. */
    public void m_41764_(int count) {
        if (this != f_41583_) {
            amount = count;
        }
    }

    /** getTag: may be null. */
    public CompoundTag m_41783_() {
        return nbt;
    }

    /** getOrCreateTag. */
    public CompoundTag m_41784_() {
        if (nbt == null) {
            m_41751_(new CompoundTag());
        }
        return nbt;
    }

    /** setTag. */
    public void m_41751_(CompoundTag tag) {
        if (this != f_41583_) {
            nbt = tag;
        }
    }

    /** getHoverName: the item's name. */
    public Component m_41786_() {
        return m_41720_().m_7626_(this);
    }

    /** copy: independent item, count and tag; EMPTY for an empty stack. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(heldItem, amount);
        copy.nbt = nbt == null ? null : nbt.m_6426_();
        return copy;
    }

    /** isSameItemSameTags. */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        if (a.m_41720_() != b.m_41720_()) {
            return false;
        }
        return a.m_41619_() && b.m_41619_()
                || Objects.equals(a.nbt, b.nbt);
    }

    /** matches: same item, count and tag. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        return a.m_41613_() == b.m_41613_() && m_41656_(a, b);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(m_41720_());
    }
}
