// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;

public class BuiltInRegistries {
    /** ITEM (a MappedRegistry the host registers into); unregistered items report minecraft:air. */
    public static final DefaultedRegistry<Item> f_257033_ = new MappedRegistry<>(new ResourceLocation("minecraft", "air"));
    /** Host side: minecraft:air, the first item. */
    public static final Item AIR = ((MappedRegistry<Item>) f_257033_).register(new ResourceLocation("minecraft", "air"), new Item());
    /** RECIPE_TYPE (a MappedRegistry), holding the seven vanilla types. */
    public static final Registry<RecipeType<?>> f_256990_ = new MappedRegistry<>(null);

    static {
        registerRecipeType("crafting", RecipeType.f_44107_);
        registerRecipeType("smelting", RecipeType.f_44108_);
        registerRecipeType("blasting", RecipeType.f_44109_);
        registerRecipeType("smoking", RecipeType.f_44110_);
        registerRecipeType("campfire_cooking", RecipeType.f_44111_);
        registerRecipeType("stonecutting", RecipeType.f_44112_);
        registerRecipeType("smithing", RecipeType.f_44113_);
    }

    private BuiltInRegistries() {
    }

    private static void registerRecipeType(String path, RecipeType<?> type) {
        ((MappedRegistry<RecipeType<?>>) f_256990_).register(new ResourceLocation("minecraft", path), type);
    }
}
