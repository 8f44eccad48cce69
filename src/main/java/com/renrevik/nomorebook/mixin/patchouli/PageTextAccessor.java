package com.renrevik.nomorebook.mixin.patchouli;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import vazkii.patchouli.client.book.page.PageText;

/**
 * Exposes PageText's title string, read directly with the unmapped field name.
 */
@Mixin(value = PageText.class, remap = false)
public interface PageTextAccessor {

    @Accessor(value = "title", remap = false)
    String nomorebook$getTitle();
}
