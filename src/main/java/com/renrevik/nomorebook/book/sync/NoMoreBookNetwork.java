/*
 * Forge networking that pushes a book library snapshot from the server to one player's client.
 * register must run before syncBookLibrary sends anything; it binds the packet record's encode,
 * decode and handle methods to message id 0 on the channel. The server wraps a snapshot in a
 * packet, the codec serializes it, and on the client handle hands the decoded snapshot to the
 * global library cache.
 */
package com.renrevik.nomorebook.book.sync;

import com.renrevik.nomorebook.NoMoreBook;
import com.renrevik.nomorebook.book.attachment.BookLibrarySyncSnapshot;
import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NoMoreBookNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both acceptance predicates compare against the same constant, so client and server connect
     * only when their protocol strings are equal.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation(NoMoreBook.MODID, "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );
    /**
     * Guards register so that a repeated call does not add message id 0 a second time.
     */
    private static boolean registered;

    private NoMoreBookNetwork() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        // PLAY_TO_CLIENT limits the message to server-to-client traffic, and consumerMainThread
        // runs handle on the client main thread, where the cache update happens.
        CHANNEL.messageBuilder(BookLibrarySyncPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(BookLibrarySyncPacket::encode)
            .decoder(BookLibrarySyncPacket::decode)
            .consumerMainThread(BookLibrarySyncPacket::handle)
            .add();
        registered = true;
    }

    public static void syncBookLibrary(ServerPlayer player, BookLibrarySyncSnapshot snapshot) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BookLibrarySyncPacket(snapshot));
    }

    private record BookLibrarySyncPacket(BookLibrarySyncSnapshot snapshot) {
        private static void encode(BookLibrarySyncPacket packet, FriendlyByteBuf buf) {
            BookLibrarySyncPayloadCodec.write(buf, packet.snapshot());
        }

        private static BookLibrarySyncPacket decode(FriendlyByteBuf buf) {
            return new BookLibrarySyncPacket(BookLibrarySyncPayloadCodec.read(buf));
        }

        private static void handle(BookLibrarySyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            // Passes the decoded snapshot to replace on the global cache, then marks the packet
            // handled.
            ClientBookLibraryCache.global().replace(packet.snapshot());
            contextSupplier.get().setPacketHandled(true);
        }
    }
}
