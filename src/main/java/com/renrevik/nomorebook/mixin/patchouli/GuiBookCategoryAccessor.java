package com.renrevik.nomorebook.mixin.patchouli;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.client.book.gui.GuiBookCategory;

/**
 * Exposes the BookCategory held by a GuiBookCategory screen, with the field name used unmapped.
 */
@Mixin(value = GuiBookCategory.class, remap = false)
public interface GuiBookCategoryAccessor {

    @Accessor(value = "category", remap = false)
    BookCategory nomorebook$getCategory();
}
