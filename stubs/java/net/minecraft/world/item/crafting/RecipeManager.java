// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.RecipeManager: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    public RecipeManager() {
    }

    /** Host side: adds (or replaces) the recipe under its id. */
    public synchronized void add(ResourceLocation id, Recipe<?> recipe) {
        recipes.put(id, recipe);
    }

    /** byKey: the registered recipe or empty. */
    public synchronized Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(recipes.get(id));
    }
}
