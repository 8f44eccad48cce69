// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLEnvironment: only what NoMoreBook reads (see README, stubs/).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Settable on the host side (final in Forge); the stand-in game is a client. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
