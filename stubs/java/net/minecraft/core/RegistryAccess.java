// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.core;

public interface RegistryAccess {
}
