// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.gui.GuiBookCategory: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.gui;

import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.common.book.Book;

public class GuiBookCategory extends GuiBook {
    private final BookCategory category;

    public GuiBookCategory(Book book, BookCategory category) {
        super(book, category.getName());
        this.category = category;
    }
}
