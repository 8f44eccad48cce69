// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.nbt;

public interface Tag {
    /** getId: the tag type (4 long, 8 string, 9 list, 10 compound). */
    byte m_7060_();

    /** copy: a deep copy. */
    Tag m_6426_();
}
