// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.gui.GuiBookEntry: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.BookPage;
import vazkii.patchouli.common.book.Book;

/** Shows spread {@code spread} of an entry: page 2·spread on the left, 2·spread+1 on the right. */
public class GuiBookEntry extends GuiBook {
    static final int LEFT_PAGE_X = 15;

    protected final BookEntry entry;
    protected BookPage leftPage;
    protected BookPage rightPage;

    public GuiBookEntry(Book book, BookEntry entry, int spread) {
        super(book, entry.getName());
        this.entry = entry;
        this.spread = spread;
    }

    @Override
    public void m_7856_() {
        super.m_7856_();
        setupPages();
    }

    private void setupPages() {
        List<BookPage> pages = entry.getPages();
        int leftIndex = spread * 2;
        leftPage = leftIndex >= 0 && leftIndex < pages.size() ? pages.get(leftIndex) : null;
        rightPage = leftIndex + 1 >= 0 && leftIndex + 1 < pages.size() ? pages.get(leftIndex + 1) : null;
        if (leftPage != null) {
            leftPage.onDisplayed(this, LEFT_PAGE_X, TOP_PADDING);
        }
        if (rightPage != null) {
            rightPage.onDisplayed(this, RIGHT_PAGE_X, TOP_PADDING);
        }
    }

    @Override
    void drawForegroundElements(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        drawPage(graphics, leftPage, LEFT_PAGE_X, mouseX, mouseY, partialTicks);
        if (rightPage != null) {
            drawPage(graphics, rightPage, RIGHT_PAGE_X, mouseX, mouseY, partialTicks);
        } else {
            drawPageFiller(graphics, book);
        }
    }

    private void drawPage(GuiGraphics graphics, BookPage page, int pageX, int mouseX, int mouseY, float partialTicks) {
        if (page == null) {
            return;
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(pageX, TOP_PADDING, 0f);
        page.render(graphics, mouseX - bookLeft - pageX, mouseY - bookTop - TOP_PADDING, partialTicks);
        graphics.m_280168_().m_85849_();
    }

    @Override
    public boolean mouseClickedScaled(double mouseX, double mouseY, int mouseButton) {
        return clickPage(leftPage, LEFT_PAGE_X, mouseX, mouseY, mouseButton)
                || clickPage(rightPage, RIGHT_PAGE_X, mouseX, mouseY, mouseButton)
                || super.mouseClickedScaled(mouseX, mouseY, mouseButton);
    }

    private boolean clickPage(BookPage page, int pageX, double mouseX, double mouseY, int mouseButton) {
        return page != null && page.mouseClicked(mouseX - bookLeft - pageX, mouseY - bookTop - TOP_PADDING, mouseButton);
    }

    public BookEntry getEntry() {
        return entry;
    }
}
