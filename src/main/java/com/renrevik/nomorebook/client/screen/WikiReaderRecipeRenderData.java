/*
 * Holds what the reader needs to draw one recipe: input slots and their column count, catalyst and
 * reagent slots, a station stack, a result stack, a type label and a mana cost. fromRecipe builds
 * a GENERIC_GRID value from WikiReaderRecipeLayout and the recipe's m_8043_ stack, while
 * unresolved gives a placeholder when the recipe or registries are missing. The private
 * constructor normalizes every field. hasRenderableContent tells callers whether anything drawable
 * is present.
 */
package com.renrevik.nomorebook.client.screen;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

final class WikiReaderRecipeRenderData {
    /**
     * UNRESOLVED marks data with nothing to draw; resolved() is false for it alone.
     */
    enum Kind {
        GENERIC_GRID,
        UNRESOLVED
    }

    private final Kind kind;
    private final List<ItemStack> inputSlots;
    private final int inputColumns;
    private final List<ItemStack> catalystSlots;
    private final List<ItemStack> reagentSlots;
    private final ItemStack station;
    private final ItemStack result;
    private final String typeLabel;
    private final int manaCost;

    private WikiReaderRecipeRenderData(
            Kind kind,
            List<ItemStack> inputSlots,
            int inputColumns,
            List<ItemStack> catalystSlots,
            List<ItemStack> reagentSlots,
            ItemStack station,
            ItemStack result,
            String typeLabel,
            int manaCost
    ) {
        // Nulls are swapped for defaults here so no getter returns null: UNRESOLVED, empty lists,
        // f_41583_ stacks and the label "recipe". Columns are raised to at least 1 and mana cost
        // to at least 0.
        this.kind = kind == null ? Kind.UNRESOLVED : kind;
        this.inputSlots = List.copyOf(inputSlots == null ? List.of() : inputSlots);
        this.inputColumns = Math.max(1, inputColumns);
        this.catalystSlots = List.copyOf(catalystSlots == null ? List.of() : catalystSlots);
        this.reagentSlots = List.copyOf(reagentSlots == null ? List.of() : reagentSlots);
        this.station = station == null ? ItemStack.f_41583_ : station;
        this.result = result == null ? ItemStack.f_41583_ : result;
        this.typeLabel = typeLabel == null || typeLabel.isBlank() ? "recipe" : typeLabel;
        this.manaCost = Math.max(0, manaCost);
    }

    static WikiReaderRecipeRenderData unresolved() {
        return new WikiReaderRecipeRenderData(
                Kind.UNRESOLVED,
                List.of(),
                1,
                List.of(),
                List.of(),
                ItemStack.f_41583_,
                ItemStack.f_41583_,
                "recipe",
                0
        );
    }

    static WikiReaderRecipeRenderData fromRecipe(Recipe<?> recipe, RegistryAccess registries, String typeLabel) {
        if (recipe == null || registries == null) {
            return unresolved();
        }
        WikiReaderRecipeLayout layout = WikiReaderRecipeLayout.fromRecipe(recipe);
        // Only inputs, columns, result and label come from the recipe; catalyst, reagent, station
        // and mana stay empty or zero. A null or blank typeLabel still becomes "recipe" in the
        // constructor.
        return new WikiReaderRecipeRenderData(
                Kind.GENERIC_GRID,
                layout.inputSlots(),
                layout.columns(),
                List.of(),
                List.of(),
                ItemStack.f_41583_,
                copy(recipe.m_8043_(registries)),
                typeLabel,
                0
        );
    }

    Kind kind() {
        return kind;
    }

    List<ItemStack> inputSlots() {
        return inputSlots;
    }

    int inputColumns() {
        return inputColumns;
    }

    List<ItemStack> catalystSlots() {
        return catalystSlots;
    }

    List<ItemStack> reagentSlots() {
        return reagentSlots;
    }

    ItemStack station() {
        return station;
    }

    ItemStack result() {
        return result;
    }

    String typeLabel() {
        return typeLabel;
    }

    int manaCost() {
        return manaCost;
    }

    boolean resolved() {
        return kind != Kind.UNRESOLVED;
    }

    /**
     * True only when the data is resolved and the result, the station or some slot list holds a
     * stack that is not m_41619_. An UNRESOLVED value gives false whatever it holds.
     */
    boolean hasRenderableContent() {
        return resolved()
                && (!result.m_41619_()
                || hasAnyVisibleStacks(inputSlots)
                || hasAnyVisibleStacks(catalystSlots)
                || hasAnyVisibleStacks(reagentSlots)
                || !station.m_41619_());
    }

    /**
     * Null entries are skipped, and an empty list gives false.
     */
    private static boolean hasAnyVisibleStacks(List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (stack != null && !stack.m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or m_41619_ stack collapses to f_41583_; any other stack goes through m_41777_.
     */
    private static ItemStack copy(ItemStack stack) {
        return stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
    }
}
