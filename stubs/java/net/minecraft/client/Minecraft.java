// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    /** player; null while no world is joined. */
    public LocalPlayer f_91074_;
    /** level; null while no world is loaded. */
    public ClientLevel f_91073_;
    /** font */
    public final Font f_91062_ = new Font();
    /** screen: the open screen, or null. */
    public Screen f_91080_;

    /** GUI-scaled 427 x 240: an 854 x 480 window at GUI scale 2. */
    private Window window = new Window(427, 240);

    /** Host side: becomes the instance m_91087_() returns. */
    public Minecraft() {
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** Host side: replaces the window (and so the GUI-scaled size). */
    public void setWindow(Window window) {
        this.window = window;
    }

    /**
     * setScreen: the new screen (null = none) becomes current and is initialised with the GUI-scaled
     * window size.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }
}
