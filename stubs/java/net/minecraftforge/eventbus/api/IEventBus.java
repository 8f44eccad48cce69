// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus: only what NoMoreBook and the host call (see README, stubs/).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is resolved from the consumer itself; every posted event of that type reaches it. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Host side: registers the public static {@code @SubscribeEvent} methods of the given Class object. */
    void register(Object target);

    /** Host side: delivers the event to its listeners at once; returns false (nothing is cancelable here). */
    boolean post(Event event);
}
