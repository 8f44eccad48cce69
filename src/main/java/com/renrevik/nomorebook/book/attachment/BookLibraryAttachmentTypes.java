/*
 * Declares the Forge capability that holds a player's BookLibrary and how it is saved to NBT.
 * Provider creates one Holder per attached entity and exposes it only for PLAYER_BOOK_LIBRARY.
 * Forge persists the capability through Provider's serializeNBT and deserializeNBT, which delegate
 * to Holder and then to BookLibrarySerializer. Reading rebuilds the library by replaying adds,
 * then restores the saved revision without letting it fall below the number of successful adds.
 */
package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.book.domain.BookLibraryEntry;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.IEventBus;

public final class BookLibraryAttachmentTypes {
    /**
     * The token captures the Holder type so CapabilityManager can return the matching capability
     * instance.
     */
    public static final Capability<Holder> PLAYER_BOOK_LIBRARY = CapabilityManager.get(new CapabilityToken<>() {
    });

    private BookLibraryAttachmentTypes() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(BookLibraryAttachmentTypes::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Holder is registered here explicitly, while HolderAccess carries the auto-register
        // annotation.
        event.register(Holder.class);
    }

    @AutoRegisterCapability
    public interface HolderAccess {
        BookLibrary currentOrEmpty();

        void store(BookLibrary library);
    }

    public static final class Holder implements HolderAccess, INBTSerializable<CompoundTag> {
        private BookLibrary library = BookLibrary.empty();

        @Override
        public BookLibrary currentOrEmpty() {
            // library starts non-null and store rejects null, but deserializeNBT assigns whatever
            // read returns. The null check covers that path.
            return library == null ? BookLibrary.empty() : library;
        }

        @Override
        public void store(BookLibrary library) {
            this.library = Objects.requireNonNull(library, "library");
        }

        @Override
        public CompoundTag serializeNBT() {
            return BookLibrarySerializer.write(currentOrEmpty());
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            library = BookLibrarySerializer.read(nbt);
        }
    }

    public static final class Provider implements ICapabilitySerializable<CompoundTag> {
        private final Holder holder = new Holder();
        /**
         * The optional wraps the single holder, so every lookup on this provider returns the same
         * Holder.
         */
        private final LazyOptional<Holder> optional = LazyOptional.of(() -> holder);

        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // orEmpty yields the optional only when cap is PLAYER_BOOK_LIBRARY. Any other
            // capability gets an empty optional.
            return PLAYER_BOOK_LIBRARY.orEmpty(cap, optional);
        }

        @Override
        public CompoundTag serializeNBT() {
            return holder.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            holder.deserializeNBT(nbt);
        }
    }

    private static final class BookLibrarySerializer {
        private static BookLibrary read(CompoundTag tag) {
            ListTag serializedEntries = tag.m_128437_("entries", 10);
            BookLibrary library = BookLibrary.empty();
            for (Tag serializedEntry : serializedEntries) {
                // Each list element is cast to CompoundTag before its string fields are read.
                CompoundTag entryTag = (CompoundTag) serializedEntry;
                // Replaying add removes duplicate keys and raises the revision once per new entry.
                // For example, three stored entries with one repeated key end at revision 2.
                library = library.add(new BookLibraryEntry(
                        entryTag.m_128461_("bookId"),
                        entryTag.m_128461_("displayName"),
                        AttachmentValues.parseSource(entryTag.m_128461_("source")),
                        AttachmentValues.parseInstant(entryTag.m_128461_("unlockedAt")),
                        entryTag.m_128461_("versionTag")
                ));
            }

            // Takes the larger of the saved revision and the replay count. For example, saved 7
            // with two entries gives 7, and saved 0 with two entries gives 2.
            long persistedRevision = Math.max(tag.m_128454_("revision"), library.revision());
            // BookLibrary's private constructor is reachable only through empty, add and
            // fromSyncSnapshot, so a snapshot is the way to set the chosen revision. The entries
            // come back sorted by key.
            return BookLibrary.fromSyncSnapshot(new BookLibrarySyncSnapshot(
                    persistedRevision,
                    library.toSyncSnapshot().entries()
            ));
        }

        private static CompoundTag write(BookLibrary library) {
            CompoundTag root = new CompoundTag();
            // The saved revision is the one read later compares against the replay count.
            root.m_128356_("revision", library.revision());
            ListTag serializedEntries = new ListTag();
            for (BookLibraryEntry entry : library.entries()) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.m_128359_("bookId", entry.bookId());
                entryTag.m_128359_("displayName", entry.displayName());
                entryTag.m_128359_("source", entry.source().serializedName());
                // unlockedAt is stored as its Instant text and parsed back by
                // AttachmentValues.parseInstant.
                entryTag.m_128359_("unlockedAt", entry.unlockedAt().toString());
                entryTag.m_128359_("versionTag", entry.versionTag());
                serializedEntries.add(entryTag);
            }
            root.m_128365_("entries", serializedEntries);
            return root;
        }
    }
}
