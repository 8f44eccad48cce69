// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window: only what NoMoreBook calls (see README, stubs/).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    /** Host side: a window whose GUI-scaled size is fixed at the given values. */
    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }
}
