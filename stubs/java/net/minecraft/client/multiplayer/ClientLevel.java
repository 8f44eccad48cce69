// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Host side. */
    public ClientLevel(RecipeManager recipes, RegistryAccess registryAccess) {
        super(recipes, registryAccess);
    }
}
