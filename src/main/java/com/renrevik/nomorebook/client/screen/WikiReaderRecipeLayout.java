/*
 * Turns a game recipe into a flat list of item stacks plus a column count that says how to wrap
 * them into rows. fromRecipe picks a builder by the recipe's class first and then by its
 * RecipeType. Each builder fills a list that starts as f_41583_ stacks, putting one stack from
 * representativeStack in each filled slot. It then passes the list to the private constructor,
 * which copies it and keeps columns at 1 or more. Callers read the layout back only through
 * inputSlots and columns.
 */
package com.renrevik.nomorebook.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;

final class WikiReaderRecipeLayout {
    /**
     * Nine slots in three columns form the 3x3 grid that the shaped, crafting and fallback layouts
     * share.
     */
    private static final int MAX_SLOTS = 9;
    private static final int CRAFTING_COLUMNS = 3;

    private final List<ItemStack> inputSlots;
    private final int columns;

    private WikiReaderRecipeLayout(List<ItemStack> inputSlots, int columns) {
        this.inputSlots = List.copyOf(inputSlots);
        this.columns = Math.max(1, columns);
    }

    static WikiReaderRecipeLayout fromRecipe(Recipe<?> recipe) {
        // ShapedRecipe is tested before CraftingRecipe so that a shaped recipe keeps its grid
        // positions instead of being packed left to right by the second test.
        if (recipe instanceof ShapedRecipe shapedRecipe) {
            return shaped(shapedRecipe);
        }
        // Other crafting recipes give no width or height here, so their ingredients fill the grid
        // left to right, then top to bottom.
        if (recipe instanceof CraftingRecipe craftingRecipe) {
            return crafting(craftingRecipe.m_7527_());
        }
        // A null recipe fails both instanceof tests and lands here, giving nine f_41583_ slots in
        // three columns.
        if (recipe == null) {
            return craftLike(List.of());
        }
        RecipeType<?> recipeType = recipe.m_6671_();
        // Cooking and stonecutting recipes take a single input
        if (recipeType == RecipeType.f_44108_
                || recipeType == RecipeType.f_44109_
                || recipeType == RecipeType.f_44110_
                || recipeType == RecipeType.f_44111_
                || recipeType == RecipeType.f_44112_) {
            return singleInput(recipe.m_7527_());
        }
        // The f_44113_ type gets three slots in a single row.
        if (recipeType == RecipeType.f_44113_) {
            return smithing(recipe.m_7527_());
        }
        // Any other type falls back to the same nine-slot, three-column grid as crafting.
        return craftLike(recipe.m_7527_());
    }

    List<ItemStack> inputSlots() {
        return inputSlots;
    }

    int columns() {
        return columns;
    }

    /**
     * Ingredients come packed row by row at the recipe's own width and are spread onto the 3-wide
     * grid. For a 2x2 recipe with ingredients a, b, c, d, index row*2+column gives a, b, c, d in
     * turn, placed at row*3+column, so in slots 0, 1, 3 and 4; the other slots stay f_41583_.
     */
    private static WikiReaderRecipeLayout shaped(ShapedRecipe recipe) {
        List<ItemStack> slots = emptySlots(MAX_SLOTS);
        // Width and height are clamped to 0..3 so the target index never passes slot 8; a negative
        // size gives a grid with no filled slot.
        int width = Math.min(CRAFTING_COLUMNS, Math.max(0, recipe.m_44220_()));
        int height = Math.min(CRAFTING_COLUMNS, Math.max(0, recipe.m_44221_()));
        List<Ingredient> ingredients = recipe.m_7527_();
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int ingredientIndex = row * width + column;
                // Guards against an ingredient list shorter than width times height.
                if (ingredientIndex < ingredients.size()) {
                    slots.set(row * CRAFTING_COLUMNS + column, representativeStack(ingredients.get(ingredientIndex)));
                }
            }
        }
        return new WikiReaderRecipeLayout(slots, CRAFTING_COLUMNS);
    }

    private static WikiReaderRecipeLayout crafting(List<Ingredient> ingredients) {
        List<ItemStack> slots = emptySlots(MAX_SLOTS);
        for (int index = 0; index < Math.min(MAX_SLOTS, ingredients.size()); index++) {
            slots.set(index, representativeStack(ingredients.get(index)));
        }
        return new WikiReaderRecipeLayout(slots, CRAFTING_COLUMNS);
    }

    private static WikiReaderRecipeLayout singleInput(List<Ingredient> ingredients) {
        // One slot and one column; only the first ingredient is shown, and an empty list leaves
        // the slot as f_41583_.
        List<ItemStack> slots = emptySlots(1);
        if (!ingredients.isEmpty()) {
            slots.set(0, representativeStack(ingredients.get(0)));
        }
        return new WikiReaderRecipeLayout(slots, 1);
    }

    private static WikiReaderRecipeLayout smithing(List<Ingredient> ingredients) {
        // Up to three ingredients are placed; any beyond the third are dropped.
        List<ItemStack> slots = emptySlots(3);
        for (int index = 0; index < Math.min(3, ingredients.size()); index++) {
            slots.set(index, representativeStack(ingredients.get(index)));
        }
        return new WikiReaderRecipeLayout(slots, 3);
    }

    private static WikiReaderRecipeLayout craftLike(List<Ingredient> ingredients) {
        List<ItemStack> slots = emptySlots(MAX_SLOTS);
        // Ingredients past the ninth are dropped.
        for (int index = 0; index < Math.min(MAX_SLOTS, ingredients.size()); index++) {
            slots.set(index, representativeStack(ingredients.get(index)));
        }
        return new WikiReaderRecipeLayout(slots, CRAFTING_COLUMNS);
    }

    /**
     * Pre-filling with f_41583_ lets the builders use set by index, and any slot they don't reach
     * keeps f_41583_.
     */
    private static List<ItemStack> emptySlots(int slotCount) {
        List<ItemStack> slots = new ArrayList<>(slotCount);
        for (int index = 0; index < slotCount; index++) {
            slots.add(ItemStack.f_41583_);
        }
        return slots;
    }

    /**
     * Shows only the first option of an ingredient. A null ingredient, one with no options, or an
     * empty first option (m_41619_) all give ItemStack.f_41583_.
     */
    private static ItemStack representativeStack(Ingredient ingredient) {
        if (ingredient == null || ingredient.m_43947_()) {
            return ItemStack.f_41583_;
        }
        ItemStack[] options = ingredient.m_43908_();
        if (options.length == 0) {
            return ItemStack.f_41583_;
        }
        return options[0].m_41619_() ? ItemStack.f_41583_ : options[0].m_41777_();
    }
}
