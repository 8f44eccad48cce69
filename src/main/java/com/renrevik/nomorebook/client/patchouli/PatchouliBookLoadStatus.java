/*
 * Three outcomes of a content load, each mapped to a parse status by the contract parser.
 */
package com.renrevik.nomorebook.client.patchouli;

public enum PatchouliBookLoadStatus {
    SUCCESS,
    RESOURCE_MISSING,
    CONTENT_ERRORED
}
