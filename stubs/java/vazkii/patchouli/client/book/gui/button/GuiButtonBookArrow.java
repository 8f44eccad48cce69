// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.gui.button.GuiButtonBookArrow: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.gui.button;

import net.minecraft.client.gui.components.Button;

import vazkii.patchouli.client.book.gui.GuiBook;

public class GuiButtonBookArrow extends GuiButtonBook {
    public GuiButtonBookArrow(GuiBook parent, int x, int y, boolean left, Button.OnPress onPress) {
        super(parent, x, y, 18, 10, onPress);
    }
}
