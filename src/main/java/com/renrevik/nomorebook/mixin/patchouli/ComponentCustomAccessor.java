package com.renrevik.nomorebook.mixin.patchouli;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.client.book.template.component.ComponentCustom;

/**
 * Read-only access to ComponentCustom's clazz string and callbacks; remap is off so the field
 * names stay as written.
 */
@Mixin(value = ComponentCustom.class, remap = false)
public interface ComponentCustomAccessor {

    @Accessor(value = "clazz", remap = false)
    String nomorebook$getClazz();

    @Accessor(value = "callbacks", remap = false)
    ICustomComponent nomorebook$getCallbacks();
}
