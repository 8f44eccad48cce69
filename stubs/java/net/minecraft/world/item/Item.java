// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Its id is its key in BuiltInRegistries.f_257033_. */
public class Item {
    public Item() {
    }

    /** getDefaultInstance: one of this item. */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** Host side: getName, translatable item.ns.path. */
    public Component m_7626_(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(this);
        return Component.m_237115_("item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.'));
    }
}
