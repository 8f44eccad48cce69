// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Component message;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * render: the widget's box, its message centred in the game font, and its tooltip while the mouse is
     * over it.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280509_(x, y, x + width, y + height, 0xFF6F6F6F);
        Minecraft minecraft = Minecraft.m_91087_();
        Font font = minecraft == null ? null : minecraft.f_91062_;
        if (font != null && message != null) {
            int textX = x + (width - font.m_92895_(message.getString())) / 2;
            guiGraphics.m_280614_(font, message, textX, y + (height - 8) / 2, 0xFFFFFF, true);
        }
        if (tooltip != null && isInside(mouseX, mouseY)) {
            guiGraphics.m_280666_(font, List.of(tooltip.getMessage()), mouseX, mouseY);
        }
    }

    /** Host side: whether the point lies inside the widget. */
    protected boolean isInside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Host side. */
    public int getX() {
        return x;
    }

    /** Host side. */
    public int getY() {
        return y;
    }

    /** Host side. */
    public int getWidth() {
        return width;
    }

    /** Host side. */
    public int getHeight() {
        return height;
    }

    /** Host side. */
    public Component getMessage() {
        return message;
    }

    /** Host side. */
    public Tooltip getTooltip() {
        return tooltip;
    }
}
