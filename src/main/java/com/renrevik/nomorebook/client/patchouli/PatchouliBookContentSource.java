/*
 * Loads a book's content together with its load status for a given book id.
 */
package com.renrevik.nomorebook.client.patchouli;

@FunctionalInterface
public interface PatchouliBookContentSource {
    PatchouliBookLoadResult findByBookId(String bookId);
}
