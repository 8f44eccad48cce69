// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.item.ItemModBook: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.common.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.util.ItemStackUtil;

public class ItemModBook extends Item {
    /** NBT key holding the book id on a book stack. */
    public static final String TAG_BOOK = "patchouli:book";

    /** The one book item (host side); the stand-in game registers it as {@code patchouli:guide_book}. */
    public static final ItemModBook INSTANCE = new ItemModBook();

    public ItemModBook() {
        super();
    }

    public static ItemStack forBook(ResourceLocation book) {
        ItemStack stack = new ItemStack(INSTANCE);
        stack.m_41784_().m_128359_(TAG_BOOK, book.toString());
        return stack;
    }

    /** getName: the book's name (translatable) when the stack names a registered book. */
    @Override
    public Component m_7626_(ItemStack stack) {
        Book book = ItemStackUtil.getBookFromStack(stack);
        if (book != null) {
            return Component.m_237115_(book.name);
        }
        return super.m_7626_(stack);
    }
}
