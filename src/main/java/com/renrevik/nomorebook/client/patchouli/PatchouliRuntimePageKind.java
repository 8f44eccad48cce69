/*
 * Kinds of runtime page; a page built with a null kind becomes UNSUPPORTED.
 */
package com.renrevik.nomorebook.client.patchouli;

enum PatchouliRuntimePageKind {
    COMPOSITE,
    TEXT,
    IMAGE,
    ITEM,
    RECIPE,
    ENTITY,
    MULTIBLOCK,
    RELATIONS,
    QUEST,
    EMPTY,
    LINK,
    NATIVE,
    UNSUPPORTED
}
