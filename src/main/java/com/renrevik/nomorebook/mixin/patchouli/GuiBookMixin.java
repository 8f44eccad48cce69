package com.renrevik.nomorebook.mixin.patchouli;

import com.renrevik.nomorebook.client.patchouli.PatchouliEmbeddedRenderBridge;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vazkii.patchouli.client.book.gui.GuiBook;
import vazkii.patchouli.common.book.Book;

/**
 * Hooks book drawing so embedded rendering can drop the background, page filler and background
 * elements.
 */
@Mixin(value = GuiBook.class, remap = false)
public abstract class GuiBookMixin {

    /**
     * Replaces only the renderBackground call inside drawScreenAfterScale; the rest of that method
     * still runs.
     */
    @Redirect(
            method = "drawScreenAfterScale(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lvazkii/patchouli/client/book/gui/GuiBook;m_280273_(Lnet/minecraft/client/gui/GuiGraphics;)V",
                    remap = false),
            remap = false)
    private void nomorebook$suppressEmbeddedBackground(GuiBook instance, GuiGraphics graphics) {
        if (PatchouliEmbeddedRenderBridge.suppressBackground()) {
            return;
        }
        // When not suppressed, forward to m_280273_ on the same instance so the call is kept.
        instance.m_280273_(graphics);
    }

    /**
     * The handler is static because drawPageFiller is static; cancelling at HEAD skips the whole
     * filler.
     */
    @Inject(method = "drawPageFiller(Lnet/minecraft/client/gui/GuiGraphics;Lvazkii/patchouli/common/book/Book;II)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void nomorebook$suppressEmbeddedPageFiller(GuiGraphics graphics, Book book, int bookLeft, int bookTop, CallbackInfo ci) {
        if (PatchouliEmbeddedRenderBridge.suppressPageFiller()) {
            ci.cancel();
        }
    }

    @Inject(method = "drawBackgroundElements(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void nomorebook$suppressEmbeddedBackgroundElements(GuiGraphics graphics, int mouseX, int mouseY, float pticks, CallbackInfo ci) {
        if (PatchouliEmbeddedRenderBridge.suppressBackgroundElements()) {
            ci.cancel();
        }
    }
}
