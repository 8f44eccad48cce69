/*
 * Reports what one collection attempt did as one of three fixed kinds. Each kind carries two
 * flags: whether the entry was stored in the library and whether the item was removed.
 */
package com.renrevik.nomorebook.book.collector;

public record BookCollectionOutcome(Type type) {
    /**
     * A null type falls back to SKIPPED_NON_TARGET, so type is never null and the flag accessors
     * cannot throw.
     */
    public BookCollectionOutcome {
        type = type == null ? Type.SKIPPED_NON_TARGET : type;
    }

    public boolean storedInLibrary() {
        return type.storedInLibrary();
    }

    public boolean removedItem() {
        return type.removedItem();
    }

    public static BookCollectionOutcome skippedNonTarget() {
        return new BookCollectionOutcome(Type.SKIPPED_NON_TARGET);
    }

    public static BookCollectionOutcome skippedAlreadyCollected() {
        return new BookCollectionOutcome(Type.SKIPPED_ALREADY_COLLECTED);
    }

    public static BookCollectionOutcome collectedAndRemoved() {
        return new BookCollectionOutcome(Type.COLLECTED_AND_REMOVED);
    }

    public enum Type {
        SKIPPED_NON_TARGET(false, false),
        /**
         * An already collected book still counts as removed, because BookCollectionService clears
         * the slot in that case too.
         */
        SKIPPED_ALREADY_COLLECTED(false, true),
        COLLECTED_AND_REMOVED(true, true);

        private final boolean storedInLibrary;
        private final boolean removedItem;

        Type(boolean storedInLibrary, boolean removedItem) {
            this.storedInLibrary = storedInLibrary;
            this.removedItem = removedItem;
        }

        public boolean storedInLibrary() {
            return storedInLibrary;
        }

        public boolean removedItem() {
            return removedItem;
        }
    }
}
