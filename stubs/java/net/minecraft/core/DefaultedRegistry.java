// Stand-in for Minecraft 1.20.1's net.minecraft.core.DefaultedRegistry: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
