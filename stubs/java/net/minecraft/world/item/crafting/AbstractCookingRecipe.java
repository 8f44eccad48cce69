// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.AbstractCookingRecipe: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One input, one result; instantiable here (like SimpleCookingRecipe) for smelting, blasting, smoking and campfire recipes. */
public class AbstractCookingRecipe implements Recipe<Container> {
    private final RecipeType<?> type;
    private final Ingredient input;
    private final ItemStack result;

    public AbstractCookingRecipe(RecipeType<?> type, ResourceLocation id, Ingredient input, ItemStack result) {
        this.type = type;
        this.input = input;
        this.result = result;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return type;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122783_(Ingredient.f_43901_, input);
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result;
    }
}
