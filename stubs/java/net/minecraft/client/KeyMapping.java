// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client;

public class KeyMapping {
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    /** consumeClick: true, and one click fewer, while clicks are pending. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Host side: one key press (adds a pending click). */
    public void click() {
        clickCount++;
    }

    /** Host side: the GLFW key code. */
    public int getKeyCode() {
        return keyCode;
    }
}
