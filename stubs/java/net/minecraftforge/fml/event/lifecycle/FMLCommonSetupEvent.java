// Stand-in for Forge 47's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public FMLCommonSetupEvent() {
    }

    /** Queues the work; it runs when the host calls {@link #runEnqueuedWork()} after the event. */
    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            future.complete(null);
        });
        return future;
    }

    /** Host side: runs the queued work in order, as FML does on the main thread after common setup. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
