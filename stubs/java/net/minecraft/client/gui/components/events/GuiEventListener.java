// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.events.GuiEventListener: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked: true when the listener took the click. */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }
}
