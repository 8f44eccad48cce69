// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Host side: the plain text of the sequence (the stand-in keeps no styles). */
    String text();
}
