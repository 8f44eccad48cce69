// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.BookEntry: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public final class BookEntry implements Comparable<BookEntry> {
    private final ResourceLocation id;
    private final String name;
    private final int sortnum;
    private final List<BookPage> pages;

    /** Host side: built by the book loader (or a test); {@code name} is a literal or a lang key. */
    public BookEntry(ResourceLocation id, String name, int sortnum, List<BookPage> pages) {
        this.id = id;
        this.name = name;
        this.sortnum = sortnum;
        this.pages = Collections.unmodifiableList(new ArrayList<>(pages));
    }

    public List<BookPage> getPages() {
        return pages;
    }

    public ResourceLocation getId() {
        return id;
    }

    public MutableComponent getName() {
        return Component.m_237115_(name);
    }

    @Override
    public int compareTo(BookEntry other) {
        return order(sortnum, getName(), id, other.sortnum, other.getName(), other.id);
    }

    /** By sortnum, then name, then id: how entries and categories sort. */
    static int order(int sortnum, Component name, ResourceLocation id, int otherSortnum, Component otherName, ResourceLocation otherId) {
        int result = Integer.compare(sortnum, otherSortnum);
        if (result == 0) {
            result = name.getString().compareTo(otherName.getString());
        }
        if (result == 0) {
            result = id.toString().compareTo(otherId.toString());
        }
        return result;
    }
}
