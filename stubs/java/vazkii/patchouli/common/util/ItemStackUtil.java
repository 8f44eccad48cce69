// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.util.ItemStackUtil: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.common.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;
import vazkii.patchouli.common.item.ItemModBook;

public final class ItemStackUtil {

    private ItemStackUtil() {
    }

    /**
     * A Patchouli book item gives the registered book named by its {@code patchouli:book} tag; any other item gives the
     * registered book that uses it as its custom book item; otherwise null.
     */
    public static Book getBookFromStack(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof ItemModBook) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null) {
                return null;
            }
            String bookId = tag.m_128461_(ItemModBook.TAG_BOOK);
            if (bookId.isEmpty()) {
                return null;
            }
            ResourceLocation id = ResourceLocation.m_135820_(bookId);
            return id == null ? null : BookRegistry.INSTANCE.books.get(id);
        }
        for (Book book : BookRegistry.INSTANCE.books.values()) {
            if (book.customBookItem != null
                    && BuiltInRegistries.f_257033_.m_6612_(book.customBookItem).orElse(null) == item) {
                return book;
            }
        }
        return null;
    }
}
