/*
 * Kinds a body node can take, from text and media to fallbacks for unsupported pages, errors and
 * missing resources.
 */
package com.renrevik.nomorebook.client.patchouli;

public enum PatchouliBodyNodeKind {
    TITLE,
    PARAGRAPH,
    BULLET_LIST,
    LINK,
    IMAGE,
    ITEM,
    RECIPE,
    ENTITY,
    MULTIBLOCK,
    RELATIONS,
    QUEST,
    NATIVE_PAGE,
    UNSUPPORTED_PAGE,
    ERROR,
    MISSING_RESOURCE
}
