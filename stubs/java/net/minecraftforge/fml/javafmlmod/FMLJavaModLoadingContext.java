// Stand-in for Forge 47's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.StandInEventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    /**
     * One shared bus here; Forge gives each mod its own.
     */
    private final IEventBus modEventBus = new StandInEventBus();

    private FMLJavaModLoadingContext() {
    }

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
