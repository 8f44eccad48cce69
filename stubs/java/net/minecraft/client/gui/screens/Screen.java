// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements Renderable, GuiEventListener {
    private static boolean shiftDown;

    private final Component title;
    /** Host side: what render draws. */
    public final List<Renderable> renderables = new ArrayList<>();
    /** Host side: what receives input. */
    public final List<GuiEventListener> children = new ArrayList<>();

    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Host side (what Minecraft.m_91152_ calls): sets minecraft, font and size, clears the widgets, runs
     * m_7856_() and posts ScreenEvent.Init.Post on the Forge bus.
     */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        renderables.clear();
        children.clear();
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    /** init: adds the screen's widgets. */
    protected void m_7856_() {
    }

    /** Host side. */
    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Host side. */
    protected void removeWidget(GuiEventListener widget) {
        renderables.remove(widget);
        children.remove(widget);
    }

    /** What ScreenEvent.Init.Post adds through: a listener, also drawn when it is Renderable. */
    private void addEventWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(widget);
    }

    /** render: draws the renderables. */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: a translucent fill over the whole screen. */
    public void m_280273_(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** mouseClicked: the first child that takes the click. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** charTyped */
    public boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    /** keyPressed: Escape (256) closes the screen. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** tick: the client calls it once a game tick while the screen is open */
    public void m_86600_() {
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return shiftDown;
    }
}
