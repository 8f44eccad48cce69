/*
 * Parse outcomes: the three load outcomes plus a rejected book id.
 */
package com.renrevik.nomorebook.client.patchouli;

public enum PatchouliParseStatus {
    SUCCESS,
    INVALID_BOOK_ID,
    RESOURCE_MISSING,
    CONTENT_ERRORED
}
