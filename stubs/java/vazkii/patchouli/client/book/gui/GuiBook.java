// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.gui.GuiBook: only what NoMoreBook calls (see README, stubs/).
// Lays out and dispatches like Patchouli's book screen but draws nothing of its own.
package vazkii.patchouli.client.book.gui;

import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.client.book.gui.button.GuiButtonBook;
import vazkii.patchouli.client.book.gui.button.GuiButtonBookArrow;
import vazkii.patchouli.common.book.Book;

public abstract class GuiBook extends Screen {
    static final int FULL_WIDTH = 272;
    static final int FULL_HEIGHT = 180;
    static final int RIGHT_PAGE_X = 141;
    static final int TOP_PADDING = 18;

    public final Book book;
    public int bookLeft;
    public int bookTop;
    public int ticksInBook;
    private float scaleFactor = 1f;
    protected int spread;

    public GuiBook(Book book, Component title) {
        super(title);
        this.book = book;
    }

    @Override
    public void m_7856_() {
        super.m_7856_();
        bookLeft = f_96543_ / 2 - FULL_WIDTH / 2;
        bookTop = f_96544_ / 2 - FULL_HEIGHT / 2;
        // The scale always stays 1 in this stub, so dividing the mouse by it changes nothing;
        // Patchouli instead works out the book's scale from its GUI scale setting and the window
        // size.
        scaleFactor = 1f;
        addRenderableWidget(new GuiButtonBook(this, bookLeft + FULL_WIDTH / 2 - 9, bookTop + FULL_HEIGHT - 5, 18, 9,
                button -> m_7379_()));
        // Pressing either arrow does nothing in this stub, unlike Patchouli, where the arrows turn
        // the spread.
        addRenderableWidget(new GuiButtonBookArrow(this, bookLeft - 4, bookTop + FULL_HEIGHT - 6, true,
                button -> {}));
        addRenderableWidget(new GuiButtonBookArrow(this, bookLeft + FULL_WIDTH - 14, bookTop + FULL_HEIGHT - 6, false,
                button -> {}));
        addBookmarkButtons();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.m_280168_().m_85836_();
        if (scaleFactor != 1f) {
            graphics.m_280168_().m_85841_(scaleFactor, scaleFactor, 1f);
        }
        drawScreenAfterScale(graphics, (int) (mouseX / scaleFactor), (int) (mouseY / scaleFactor), partialTicks);
        graphics.m_280168_().m_85849_();
    }

    private void drawScreenAfterScale(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        m_280273_(graphics);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(bookLeft, bookTop, 0f);
        drawBackgroundElements(graphics, mouseX, mouseY, partialTicks);
        drawForegroundElements(graphics, mouseX, mouseY, partialTicks);
        graphics.m_280168_().m_85849_();
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    /** Book background; the stand-in draws nothing. */
    final void drawBackgroundElements(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    /** Pose translated to (bookLeft, bookTop); mouse in screen coordinates. Nothing here; GuiBookEntry draws its pages. */
    void drawForegroundElements(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    public static void drawPageFiller(GuiGraphics graphics, Book book) {
        drawPageFiller(graphics, book, RIGHT_PAGE_X, TOP_PADDING);
    }

    /** Filler shown where a spread has no right page; the stand-in draws nothing. */
    public static void drawPageFiller(GuiGraphics graphics, Book book, int x, int y) {
    }

    @Override
    public final boolean m_6375_(double mouseX, double mouseY, int mouseButton) {
        return mouseClickedScaled(mouseX / scaleFactor, mouseY / scaleFactor, mouseButton);
    }

    public boolean mouseClickedScaled(double mouseX, double mouseY, int mouseButton) {
        return super.m_6375_(mouseX, mouseY, mouseButton);
    }

    /** Removes matching widgets from the drawn widgets and from the input listeners. */
    public final void removeDrawablesIf(Predicate<Renderable> predicate) {
        renderables.removeIf(predicate);
        children.removeIf(listener -> listener instanceof Renderable renderable && predicate.test(renderable));
    }

    /**
     * Adds no bookmark buttons in this stub, while Patchouli adds one button for each bookmark.
     */
    public void addBookmarkButtons() {
    }

    public void setTooltipStack(ItemStack stack) {
    }

    public int getSpread() {
        return spread;
    }

    /** The stand-in plays no sound. */
    public static void playBookFlipSound(Book book) {
    }
}
