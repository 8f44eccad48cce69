/*
 * Lookup from a book id to an optional authorized book, usable as a lambda.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.Optional;

@FunctionalInterface
public interface PatchouliAuthorizedBookSource {
    Optional<PatchouliAuthorizedBook> findAuthorized(String bookId);
}
