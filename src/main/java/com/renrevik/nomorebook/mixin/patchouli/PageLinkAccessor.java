package com.renrevik.nomorebook.mixin.patchouli;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.client.book.page.PageLink;

/**
 * Exposes PageLink's url string and its linkText, which is typed as IVariable rather than text.
 */
@Mixin(value = PageLink.class, remap = false)
public interface PageLinkAccessor {

    @Accessor(value = "url", remap = false)
    String nomorebook$getUrl();

    @Accessor(value = "linkText", remap = false)
    IVariable nomorebook$getLinkText();
}
