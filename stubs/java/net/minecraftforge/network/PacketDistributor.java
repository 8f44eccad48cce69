// Stand-in for Forge 47's net.minecraftforge.network.PacketDistributor: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** Sends to one server player's client. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(input.get());
    }

    /** A resolved destination; in one process every target is the one client. */
    public static class PacketTarget {
        private final Object target;

        PacketTarget(Object target) {
            this.target = target;
        }
    }
}
