/*
 * Looks up an entry of a registered Patchouli book by book id and entry id. It returns that entry
 * with its non-null pages, or an empty Optional at the first missing step.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.client.book.BookContents;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.BookPage;
import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;

final class RuntimePatchouliNativePageResolver implements PatchouliNativePageResolver {
    /**
     * Single shared instance; the private constructor prevents others.
     */
    static final RuntimePatchouliNativePageResolver INSTANCE = new RuntimePatchouliNativePageResolver();

    private RuntimePatchouliNativePageResolver() {
    }

    @Override
    public Optional<PatchouliNativeEntry> resolve(String bookId, String nodeId) {
        // A null from converting either id ends the lookup before the registry is touched.
        ResourceLocation bookKey = ResourceLocation.m_135820_(bookId);
        ResourceLocation entryKey = ResourceLocation.m_135820_(nodeId);
        if (bookKey == null || entryKey == null) {
            return Optional.empty();
        }

        // Each stage checks for null (book, then contents, then entry), so a missing stage yields
        // empty rather than an exception.
        Book book = BookRegistry.INSTANCE.books.get(bookKey);
        if (book == null) {
            return Optional.empty();
        }
        BookContents contents = book.getContents();
        if (contents == null) {
            return Optional.empty();
        }
        BookEntry entry = contents.entries.get(entryKey);
        if (entry == null) {
            return Optional.empty();
        }
        // Null pages are filtered out, and an entry left with no pages counts as not found, so a
        // present result always has at least one page.
        List<BookPage> pages = entry.getPages().stream().filter(page -> page != null).toList();
        if (pages.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new PatchouliNativeEntry(book, entry, pages));
    }
}
