package com.renrevik.nomorebook.mixin.patchouli;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import vazkii.patchouli.client.book.page.PageImage;

/**
 * Exposes PageImage's images array and title; the array returned is the page's own field.
 */
@Mixin(value = PageImage.class, remap = false)
public interface PageImageAccessor {

    @Accessor(value = "images", remap = false)
    ResourceLocation[] nomorebook$getImages();

    @Accessor(value = "title", remap = false)
    String nomorebook$getTitle();
}
