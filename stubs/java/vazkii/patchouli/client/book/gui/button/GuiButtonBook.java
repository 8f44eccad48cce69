// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.gui.button.GuiButtonBook: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.gui.button;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import vazkii.patchouli.client.book.gui.GuiBook;

public class GuiButtonBook extends Button {
    public GuiButtonBook(GuiBook parent, int x, int y, int width, int height, Button.OnPress onPress) {
        super(x, y, width, height, Component.m_237113_(""), onPress, f_252438_);
    }
}
