package com.renrevik.nomorebook.mixin.patchouli;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import vazkii.patchouli.client.book.template.component.ComponentHeader;

/**
 * Exposes ComponentHeader's actualText field; remap is off so the field name stays as written.
 */
@Mixin(value = ComponentHeader.class, remap = false)
public interface ComponentHeaderAccessor {

    @Accessor(value = "actualText", remap = false)
    Component nomorebook$getActualText();
}
