// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.RecipeType: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

/** Distinct singletons, registered in BuiltInRegistries.f_256990_ under minecraft:<name>. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = named("crafting");
    RecipeType<AbstractCookingRecipe> f_44108_ = named("smelting");
    RecipeType<AbstractCookingRecipe> f_44109_ = named("blasting");
    RecipeType<AbstractCookingRecipe> f_44110_ = named("smoking");
    RecipeType<AbstractCookingRecipe> f_44111_ = named("campfire_cooking");
    RecipeType<Recipe<?>> f_44112_ = named("stonecutting");
    RecipeType<Recipe<?>> f_44113_ = named("smithing");

    private static <T extends Recipe<?>> RecipeType<T> named(String name) {
        return new RecipeType<T>() {
        };
    }
}
