// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.CraftingRecipe: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override
    default RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }
}
