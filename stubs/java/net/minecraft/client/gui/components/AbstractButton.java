// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractButton: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** Host side: the press action. */
    public abstract void onPress();

    /** mouseClicked: a left click inside the bounds presses the button. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && isInside(mouseX, mouseY)) {
            onPress();
            return true;
        }
        return false;
    }
}
