// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.core;

public enum Direction {
}
