// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.BookCategory: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public final class BookCategory implements Comparable<BookCategory> {
    private final ResourceLocation id;
    private final String name;
    private final int sortnum;
    private final ResourceLocation parentId;
    private BookCategory parentCategory;
    private final List<BookEntry> entries = new ArrayList<>();

    /** Host side: built by the book loader (or a test); {@code parentId} null for a root category. */
    public BookCategory(ResourceLocation id, String name, int sortnum, ResourceLocation parentId) {
        this.id = id;
        this.name = name;
        this.sortnum = sortnum;
        this.parentId = parentId;
    }

    public boolean isRootCategory() {
        return parentCategory == null;
    }

    public BookCategory getParentCategory() {
        return parentCategory;
    }

    public List<BookEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public ResourceLocation getId() {
        return id;
    }

    public MutableComponent getName() {
        return Component.m_237115_(name);
    }

    /** Host side: the parent id as written in the category JSON (null for none). */
    public ResourceLocation getParentId() {
        return parentId;
    }

    /** Host side: links the parent (the loader resolves {@link #getParentId()}). */
    public void setParentCategory(BookCategory parentCategory) {
        this.parentCategory = parentCategory;
    }

    /** Host side. */
    public void addEntry(BookEntry entry) {
        entries.add(entry);
    }

    /** As entries sort (BookEntry.order). */
    @Override
    public int compareTo(BookCategory other) {
        return BookEntry.order(sortnum, getName(), id, other.sortnum, other.getName(), other.id);
    }
}
