/*
 * Looks up a runtime book by its id, returning an Optional.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.Optional;

@FunctionalInterface
public interface PatchouliRuntimeBookSource {
    Optional<PatchouliRuntimeBook> findBook(String bookId);
}
