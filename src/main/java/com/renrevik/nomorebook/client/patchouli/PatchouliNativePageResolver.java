/*
 * Finds the native Patchouli entry behind a book id and outline node id; runtime() returns a
 * shared implementation.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.Optional;

public interface PatchouliNativePageResolver {
    Optional<PatchouliNativeEntry> resolve(String bookId, String nodeId);

    default boolean hasRenderableEntry(String bookId, String nodeId) {
        return resolve(bookId, nodeId).isPresent();
    }

    static PatchouliNativePageResolver runtime() {
        return RuntimePatchouliNativePageResolver.INSTANCE;
    }
}
