// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.book.Book: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.common.book;

import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.client.book.BookContents;

public class Book {
    public final ResourceLocation id;
    /** A literal name or a lang key. */
    public final String name;
    public final String landingText;
    /** Null when book.json names none. */
    public final ResourceLocation bookTexture;
    /** Host side: id of a non-Patchouli item that opens this book (book.json {@code custom_book_item}), or null. */
    public final ResourceLocation customBookItem;
    private final BookContents contents;

    /** Host side: built by {@link BookRegistry#loadBooks} (or a test); starts with empty contents. */
    public Book(ResourceLocation id, String name, String landingText, ResourceLocation bookTexture, ResourceLocation customBookItem) {
        this.id = id;
        this.name = name;
        this.landingText = landingText;
        this.bookTexture = bookTexture;
        this.customBookItem = customBookItem;
        this.contents = new BookContents();
    }

    public BookContents getContents() {
        return contents;
    }
}
