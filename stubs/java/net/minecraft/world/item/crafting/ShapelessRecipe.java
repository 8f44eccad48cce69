// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.ShapelessRecipe: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe implements CraftingRecipe {
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    /**
     * The id is ignored, unlike Minecraft, where getId returns it.
     */
    public ShapelessRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result;
    }
}
