package com.renrevik.nomorebook.mixin.patchouli;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import vazkii.patchouli.client.book.template.component.ComponentItemStack;

/**
 * Exposes ComponentItemStack's items array; callers get the field's own array, so edits reach the
 * component.
 */
@Mixin(value = ComponentItemStack.class, remap = false)
public interface ComponentItemStackAccessor {

    @Accessor(value = "items", remap = false)
    ItemStack[] nomorebook$getItems();
}
