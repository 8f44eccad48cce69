// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.ShapedRecipe: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Ingredients row-major, width x height, Ingredient.f_43901_ in gaps. */
public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    /**
     * The id is ignored, unlike Minecraft, where the recipe keeps it and getId returns it.
     */
    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    /** getWidth. */
    public int m_44220_() {
        return width;
    }

    /** getHeight. */
    public int m_44221_() {
        return height;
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
