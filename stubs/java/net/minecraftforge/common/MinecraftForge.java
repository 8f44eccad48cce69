// Stand-in for Forge 47's net.minecraftforge.common.MinecraftForge: only what NoMoreBook uses (see README, stubs/).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.StandInEventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game event bus. */
    public static final IEventBus EVENT_BUS = new StandInEventBus();

    private MinecraftForge() {
    }
}
