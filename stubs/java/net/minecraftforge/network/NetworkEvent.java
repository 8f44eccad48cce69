// Stand-in for Forge 47's net.minecraftforge.network.NetworkEvent: only what NoMoreBook and SimpleChannel call (see README, stubs/).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    private NetworkEvent() {
    }

    /** The receiving side's view of one delivered message. */
    public static class Context {
        /** Host side: built by SimpleChannel for each delivery. */
        public Context() {
        }

        /** Host side: runs the work at once (one process, already on the client main thread). */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
