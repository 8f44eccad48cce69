// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.FormattedText: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text. */
    String getString();
}
