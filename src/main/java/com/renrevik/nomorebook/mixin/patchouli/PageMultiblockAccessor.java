package com.renrevik.nomorebook.mixin.patchouli;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import vazkii.patchouli.client.book.page.PageMultiblock;
import vazkii.patchouli.common.multiblock.AbstractMultiblock;
import vazkii.patchouli.common.multiblock.SerializedMultiblock;

/**
 * Exposes PageMultiblock's name and three multiblock fields: the id, the serialized form and the
 * AbstractMultiblock object, each read as stored with remap off.
 */
@Mixin(value = PageMultiblock.class, remap = false)
public interface PageMultiblockAccessor {

    @Accessor(value = "name", remap = false)
    String nomorebook$getName();

    @Accessor(value = "multiblockId", remap = false)
    ResourceLocation nomorebook$getMultiblockId();

    @Accessor(value = "serializedMultiblock", remap = false)
    SerializedMultiblock nomorebook$getSerializedMultiblock();

    @Accessor(value = "multiblockObj", remap = false)
    AbstractMultiblock nomorebook$getMultiblockObj();
}
