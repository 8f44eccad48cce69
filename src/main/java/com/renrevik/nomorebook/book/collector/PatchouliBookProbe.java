/*
 * Finds which book an item stack holds and returns empty for a null stack, for a stack passing its
 * m_41619_ check, or when no id is found. detect always passes a null component id, so only the id
 * read through ItemStackUtil.getBookFromStack can reach the result.
 */
package com.renrevik.nomorebook.book.collector;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.common.item.ItemModBook;
import vazkii.patchouli.common.util.ItemStackUtil;

public final class PatchouliBookProbe {
    public Optional<PatchouliBookCandidate> detect(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return Optional.empty();
        }
        return detectResolvedBookId(
                stack.m_41720_() instanceof ItemModBook,
                null,
                readFallbackBookId(stack)
        );
    }

    Optional<PatchouliBookCandidate> detectResolvedBookId(
            boolean isPatchouliBookItem,
            ResourceLocation componentBookId,
            ResourceLocation fallbackBookId
    ) {
        // The component id is used only for an ItemModBook item; otherwise the fallback id is
        // used, and with neither the result is empty.
        if (isPatchouliBookItem && componentBookId != null) {
            return Optional.of(PatchouliBookCandidate.from(componentBookId));
        }
        if (fallbackBookId != null) {
            return Optional.of(PatchouliBookCandidate.from(fallbackBookId));
        }
        return Optional.empty();
    }

    private ResourceLocation readFallbackBookId(ItemStack stack) {
        // Any runtime exception from the lookup counts as no book, so an unexpected stack yields
        // empty instead of failing the caller.
        try {
            var book = ItemStackUtil.getBookFromStack(stack);
            return book == null ? null : book.id;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
