/*
 * Holds the id of a detected book, trimmed and guaranteed non-blank.
 */
package com.renrevik.nomorebook.book.collector;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record PatchouliBookCandidate(String bookId) {
    public PatchouliBookCandidate {
        // Whitespace is trimmed before the blank check, so an id of "  " fails with
        // IllegalArgumentException.
        bookId = Objects.requireNonNull(bookId, "bookId").trim();
        if (bookId.isEmpty()) {
            throw new IllegalArgumentException("bookId must not be blank");
        }
    }

    static PatchouliBookCandidate from(ResourceLocation bookId) {
        return new PatchouliBookCandidate(bookId.toString());
    }
}
