/*
 * Reacts to menu hooks by checking the player's own inventory slots for Patchouli books and
 * collecting them. On attach it walks every slot once; afterwards each reported slot change takes
 * the same onSlotChanged path. That path builds a context for the slot, probes the stack, turns a
 * found book into a library entry, and hands both to BookCollectionService, which clears the slot.
 * The probe, service and context factory can be swapped through the package constructor.
 */
package com.renrevik.nomorebook.book.collector;

import com.renrevik.nomorebook.book.domain.BookLibraryEntry;
import com.renrevik.nomorebook.book.domain.BookSource;

import java.time.Instant;
import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class PlayerBookCollectorCallback implements PlayerInventoryMenuHooks.MenuHookCallback {
    private final BookCandidateProbe probe;
    private final BookCollectionService collectionService;
    private final SlotContextFactory slotContextFactory;

    public PlayerBookCollectorCallback() {
        // The default probe maps an empty Optional to null, which onSlotChanged and
        // BookCollectionService treat as a non-target.
        this(defaultProbe(), new BookCollectionService(), SlotBookCollectionContext::forPlayer);
    }

    PlayerBookCollectorCallback(
            BookCandidateProbe probe,
            BookCollectionService collectionService,
            SlotContextFactory slotContextFactory
    ) {
        this.probe = Objects.requireNonNull(probe, "probe");
        this.collectionService = Objects.requireNonNull(collectionService, "collectionService");
        this.slotContextFactory = Objects.requireNonNull(slotContextFactory, "slotContextFactory");
    }

    @Override
    public void onMenuAttached(PlayerInventoryMenuHooks.HookedPlayer player, AbstractContainerMenu menu) {
        // Slots from other inventories, such as a chest's, are filtered here and again inside
        // onSlotChanged.
        for (int slotIndex = 0; slotIndex < menu.f_38839_.size(); slotIndex++) {
            Slot slot = menu.m_38853_(slotIndex);
            if (isPlayerInventorySlot(player.player(), slot)) {
                onSlotChanged(player, menu, slotIndex, slot.m_7993_());
            }
        }
    }

    @Override
    public void onSlotChanged(
            PlayerInventoryMenuHooks.HookedPlayer player,
            AbstractContainerMenu menu,
            int slotIndex,
            ItemStack stack
    ) {
        Slot slot = menu.m_38853_(slotIndex);
        if (!isPlayerInventorySlot(player.player(), slot)) {
            return;
        }
        // The context is built even when no book is found. With the default factory, a
        // HookedPlayer that is not Minecraft-backed therefore throws here even for an empty slot.
        BookCollectionContext context = slotContextFactory.create(player, menu, slotIndex);
        PatchouliBookCandidate detectedCandidate = probe.detect(stack);
        BookLibraryEntry candidate = detectedCandidate == null
                ? null
                : toLibraryEntry(detectedCandidate, stack);
        // The outcome is discarded; only the library update and slot clearing done inside collect
        // matter here.
        collectionService.collect(context, candidate);
    }

    private static BookLibraryEntry toLibraryEntry(PatchouliBookCandidate candidate, ItemStack stack) {
        // A given stack supplies the name through m_41786_; with a null stack, which only a custom
        // probe could let through, the book id doubles as the name.
        String displayName = stack == null ? candidate.bookId() : stack.m_41786_().getString();
        // Every entry is tagged PATCHOULI, stamped with the current time, and given the version
        // label "unversioned".
        return new BookLibraryEntry(
                candidate.bookId(),
                displayName,
                BookSource.PATCHOULI,
                Instant.now(),
                "unversioned"
        );
    }

    private static BookCandidateProbe defaultProbe() {
        PatchouliBookProbe patchouliBookProbe = new PatchouliBookProbe();
        return stack -> patchouliBookProbe.detect(stack).orElse(null);
    }

    // Only slots backed by the player's own inventory are collected; without a player every slot qualifies.
    private static boolean isPlayerInventorySlot(Player player, Slot slot) {
        return player == null || slot.f_40218_ == player.m_150109_();
    }

    @FunctionalInterface
    interface BookCandidateProbe {
        /**
         * Returns null for no book, unlike PatchouliBookProbe, which returns an Optional.
         */
        PatchouliBookCandidate detect(ItemStack stack);
    }

    @FunctionalInterface
    interface SlotContextFactory {
        /**
         * The slot index is passed so the returned context clears exactly that slot.
         */
        BookCollectionContext create(PlayerInventoryMenuHooks.HookedPlayer player, AbstractContainerMenu menu, int slotIndex);
    }
}
