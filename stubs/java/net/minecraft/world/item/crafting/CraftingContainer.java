// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.CraftingContainer: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
}
