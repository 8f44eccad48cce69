/*
 * One renderable piece of a book body: its kind, text, string payload and source page index, with
 * null-free defaults.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.List;

public record PatchouliBodyNode(
        PatchouliBodyNodeKind kind,
        String text,
        List<String> payload,
        int pageIndex) {
    public PatchouliBodyNode(PatchouliBodyNodeKind kind, String text) {
        this(kind, text, List.of(), -1);
    }

    public PatchouliBodyNode(PatchouliBodyNodeKind kind, String text, List<String> payload) {
        this(kind, text, payload, -1);
    }

    public PatchouliBodyNode {
        kind = kind == null ? PatchouliBodyNodeKind.PARAGRAPH : kind;
        text = text == null ? "" : text;
        payload = payload == null ? List.of() : List.copyOf(payload);
        // Any negative index collapses to -1, the value the short constructors use for a node not
        // tied to a page; for example, -5 becomes -1.
        pageIndex = Math.max(-1, pageIndex);
    }
}
