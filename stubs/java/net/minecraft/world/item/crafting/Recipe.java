// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.Recipe: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    /** getResultItem. */
    ItemStack m_8043_(RegistryAccess registryAccess);

    /** getType. */
    RecipeType<?> m_6671_();

    /** getIngredients: none by default. */
    default NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122783_(Ingredient.f_43901_);
    }
}
