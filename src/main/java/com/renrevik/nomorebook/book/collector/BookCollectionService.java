/*
 * Decides the outcome for one candidate against a context. No candidate means nothing is touched;
 * otherwise the item is removed whether the book was new or already held.
 */
package com.renrevik.nomorebook.book.collector;

import com.renrevik.nomorebook.book.domain.BookLibraryEntry;

import java.util.Objects;

public final class BookCollectionService {
    public BookCollectionOutcome collect(BookCollectionContext context, BookLibraryEntry candidate) {
        Objects.requireNonNull(context, "context");
        if (candidate == null) {
            return BookCollectionOutcome.skippedNonTarget();
        }
        // Checking first keeps add from running for a held book, and an add that still returns
        // false is reported the same way as already held.
        if (context.contains(candidate)) {
            context.removeCollectedItem();
            return BookCollectionOutcome.skippedAlreadyCollected();
        }
        if (!context.add(candidate)) {
            context.removeCollectedItem();
            return BookCollectionOutcome.skippedAlreadyCollected();
        }
        context.removeCollectedItem();
        return BookCollectionOutcome.collectedAndRemoved();
    }
}
