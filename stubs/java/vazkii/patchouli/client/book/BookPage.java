// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.BookPage: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;

import vazkii.patchouli.client.book.gui.GuiBookEntry;

public abstract class BookPage {
    /** The page's JSON as loaded (null for pages built in code). */
    public transient JsonObject sourceObject;

    protected transient GuiBookEntry parent;

    /** Host side: the entry screen shows this page at (left, top) of the book. */
    public void onDisplayed(GuiBookEntry parent, int left, int top) {
        this.parent = parent;
    }

    /** Host side: mouse coordinates relative to the page. The stand-in draws nothing. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    /** Host side: mouse coordinates relative to the page; true when the page used the click. */
    public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
        return false;
    }
}
