/*
 * Pairs a Patchouli book with one of its entries and that entry's pages; book and entry are
 * required, and null pages are filtered out into an immutable list.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.List;
import java.util.Objects;

import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.BookPage;
import vazkii.patchouli.common.book.Book;

public record PatchouliNativeEntry(Book book, BookEntry entry, List<BookPage> pages) {
    public PatchouliNativeEntry {
        book = Objects.requireNonNull(book, "book");
        entry = Objects.requireNonNull(entry, "entry");
        pages = pages == null ? List.of() : pages.stream().filter(Objects::nonNull).toList();
    }
}
