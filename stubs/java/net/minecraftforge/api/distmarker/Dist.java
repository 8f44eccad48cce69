// Stand-in for Forge 47's net.minecraftforge.api.distmarker.Dist: only what NoMoreBook uses (see README, stubs/).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT
}
