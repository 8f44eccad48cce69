// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;

public abstract class Level {
    private final RecipeManager recipes;
    private final RegistryAccess registryAccess;

    protected Level(RecipeManager recipes, RegistryAccess registryAccess) {
        this.recipes = recipes;
        this.registryAccess = registryAccess;
    }

    /** getRecipeManager. */
    public RecipeManager m_7465_() {
        return recipes;
    }

    /** registryAccess. */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }
}
