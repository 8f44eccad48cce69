// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.Ingredient: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** The accepted stacks, in order. */
public class Ingredient {
    /** EMPTY. */
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);

    private final ItemStack[] options;

    private Ingredient(ItemStack[] options) {
        this.options = options;
    }

    /** of: the non-empty stacks given. */
    public static Ingredient m_43927_(ItemStack... stacks) {
        ItemStack[] options = Arrays.stream(stacks).filter(stack -> !stack.m_41619_()).toArray(ItemStack[]::new);
        return options.length == 0 ? f_43901_ : new Ingredient(options);
    }

    /** getItems. */
    public ItemStack[] m_43908_() {
        return options;
    }

    /** isEmpty: no options. */
    public boolean m_43947_() {
        return options.length == 0;
    }
}
