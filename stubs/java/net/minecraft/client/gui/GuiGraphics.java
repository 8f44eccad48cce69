// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Renders nothing: every draw call is recorded in {@link #drawn()}, in call order, with the coordinates as
 * passed (the pose is not applied). The scissor depth and one PoseStack are kept.
 */
public class GuiGraphics {
    /**
     * Host side: one recorded draw call. kind is one of fill, outline, text, item, item_decorations, blit,
     * item_tooltip, tooltip. Rectangles (fill, outline, blit) carry width/height; text carries its colour.
     */
    public record Drawn(String kind, String text, int x, int y, int width, int height, int color,
                        ItemStack item, ResourceLocation texture, List<String> tooltip) {
        /** Only the parts the kind uses, e.g. {@code text 10,20 "Title" #FFFFFF}. */
        @Override
        public String toString() {
            StringBuilder out = new StringBuilder(kind).append(' ').append(x).append(',').append(y);
            if (width != 0 || height != 0) {
                out.append(' ').append(width).append('x').append(height);
            }
            if (text != null) {
                out.append(" \"").append(text).append('"');
            }
            if (color != 0) {
                out.append(String.format(" #%08X", color));
            }
            if (item != null) {
                out.append(' ').append(item);
            }
            if (texture != null) {
                out.append(' ').append(texture);
            }
            if (!tooltip.isEmpty()) {
                out.append(' ').append(tooltip);
            }
            return out.toString();
        }
    }

    private final List<Drawn> drawn = new ArrayList<>();

    private final PoseStack pose = new PoseStack();
    private int scissorDepth;

    /** Host side. */
    public GuiGraphics() {
    }

    /** Host side: everything drawn so far, in call order (read-only view). */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill; reversed corners are swapped. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        drawn.add(new Drawn("fill", null, left, top, Math.max(x1, x2) - left, Math.max(y1, y2) - top, color,
                null, null, List.of()));
    }

    /** renderOutline: a 1 px border around x,y,w,h. */
    public void m_280637_(int x, int y, int width, int height, int color) {
        drawn.add(new Drawn("outline", null, x, y, width, height, color, null, null, List.of()));
    }

    /** drawString (Component); returns the end x. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text == null ? "" : text.getString(), x, y, color);
    }

    /** drawString (a wrapped line); returns the end x. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, text == null ? "" : text.text(), x, y, color);
    }

    private int text(Font font, String string, int x, int y, int color) {
        int width = font == null ? 0 : font.m_92895_(string);
        drawn.add(new Drawn("text", string, x, y, width, font == null ? 0 : font.f_92714_, color, null, null, List.of()));
        return x + width;
    }

    /** enableScissor: pushes a rectangle (nothing clips). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissorDepth++;
    }

    /** disableScissor: pops the last rectangle. */
    public void m_280618_() {
        if (scissorDepth == 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorDepth--;
    }

    /** renderFakeItem */
    public void m_280203_(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item", null, x, y, 16, 16, 0, stack, null, List.of()));
    }

    /** renderItemDecorations: the count is drawn when the stack is not empty and the count is not 1. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        String count = stack == null || stack.m_41619_() || stack.m_41613_() == 1 ? null : String.valueOf(stack.m_41613_());
        drawn.add(new Drawn("item_decorations", count, x, y, 16, 16, 0, stack, null, List.of()));
    }

    /** blit of a w x h region of a texW x texH texture at u,v. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        drawn.add(new Drawn("blit", null, x, y, width, height, 0, null, texture, List.of()));
    }

    /** renderTooltip for an item: its hover name. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item_tooltip", null, x, y, 0, 0, 0, stack, null, List.of(stack.m_41786_().getString())));
    }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        List<String> strings = new ArrayList<>();
        for (Component line : lines) {
            strings.add(line.getString());
        }
        drawn.add(new Drawn("tooltip", null, x, y, 0, 0, 0, null, null, List.copyOf(strings)));
    }
}
