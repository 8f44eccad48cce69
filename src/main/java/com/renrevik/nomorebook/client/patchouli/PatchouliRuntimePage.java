/*
 * Immutable description of one page of a runtime book entry. Each kind has a static factory that
 * fills only the fields it uses and passes empty values for the rest. Each factory without an
 * index delegates to its twin with -1. The compact constructor normalizes every field, so readers
 * never see null strings or lists and get unmodifiable lists.
 */
package com.renrevik.nomorebook.client.patchouli;

import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.util.List;

record PatchouliRuntimePage(
    PatchouliRuntimePageKind kind,
    String title,
    String text,
    List<String> payload,
    String url,
    String unsupportedType,
    List<PatchouliBodyNode> nodes,
    int pageIndex
) {
    PatchouliRuntimePage {
        // A missing kind is treated as UNSUPPORTED rather than rejected.
        kind = kind == null ? PatchouliRuntimePageKind.UNSUPPORTED : kind;
        // title, text, url and unsupportedType are trimmed, with null giving "". The title goes
        // through resolveText; the text stays raw for the rich-text parser (see displayText).
        title = WikiReaderScreenText.resolveText(normalize(title));
        text = normalize(text);
        // The payload's meaning depends on the kind: image, item, recipe, entity, multiblock,
        // relation-entry or quest-trigger strings, as the factories name them. Other kinds leave
        // it empty.
        payload = payload == null ? List.of() : List.copyOf(payload);
        url = normalize(url);
        unsupportedType = normalize(unsupportedType);
        // Only composite pages carry body nodes; every other factory passes an empty list.
        nodes = nodes == null ? List.of() : List.copyOf(nodes);
        // Indices below -1 are clamped, so -5 becomes -1, while 0 and above pass through
        // unchanged; -1 is also what the index-less factories supply.
        pageIndex = Math.max(-1, pageIndex);
    }

    /**
     * The text as a structured node's caption shows it: resolved, so the blank line that joins an
     * entity's "Name:" line to its body folds into a space.
     */
    String displayText() {
        return WikiReaderScreenText.resolveText(text);
    }

    /**
     * Builds a page whose whole content is the given body nodes, with every string field and the
     * payload empty.
     */
    static PatchouliRuntimePage composite(List<PatchouliBodyNode> nodes) {
        return composite(-1, nodes);
    }

    static PatchouliRuntimePage composite(int pageIndex, List<PatchouliBodyNode> nodes) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.COMPOSITE,
            "",
            "",
            List.of(),
            "",
            "",
            nodes,
            pageIndex
        );
    }

    /**
     * Text page: title and trimmed raw text only, with no payload, url or nodes.
     */
    static PatchouliRuntimePage text(String title, String text) {
        return text(-1, title, text);
    }

    static PatchouliRuntimePage text(int pageIndex, String title, String text) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.TEXT,
            title,
            text,
            List.of(),
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    /**
     * Image pages keep their image strings in the payload alongside title and text.
     */
    static PatchouliRuntimePage image(String title, String text, List<String> images) {
        return image(-1, title, text, images);
    }

    static PatchouliRuntimePage image(int pageIndex, String title, String text, List<String> images) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.IMAGE,
            title,
            text,
            images,
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    /**
     * Item pages put their item strings in the payload list.
     */
    static PatchouliRuntimePage item(String title, String text, List<String> items) {
        return item(-1, title, text, items);
    }

    static PatchouliRuntimePage item(int pageIndex, String title, String text, List<String> items) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.ITEM,
            title,
            text,
            items,
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    static PatchouliRuntimePage recipe(String title, String text, List<String> recipes) {
        return recipe(-1, title, text, recipes);
    }

    static PatchouliRuntimePage recipe(int pageIndex, String title, String text, List<String> recipes) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.RECIPE,
            title,
            text,
            recipes,
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    /**
     * Entity pages carry their entity strings as payload; the caption comes from displayText.
     */
    static PatchouliRuntimePage entity(String title, String text, List<String> entities) {
        return entity(-1, title, text, entities);
    }

    static PatchouliRuntimePage entity(int pageIndex, String title, String text, List<String> entities) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.ENTITY,
            title,
            text,
            entities,
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    static PatchouliRuntimePage multiblock(String title, String text, List<String> multiblocks) {
        return multiblock(-1, title, text, multiblocks);
    }

    static PatchouliRuntimePage multiblock(int pageIndex, String title, String text, List<String> multiblocks) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.MULTIBLOCK,
            title,
            text,
            multiblocks,
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    static PatchouliRuntimePage relations(String title, String text, List<String> entries) {
        return relations(-1, title, text, entries);
    }

    /**
     * Relation pages list the related entry strings in the payload.
     */
    static PatchouliRuntimePage relations(int pageIndex, String title, String text, List<String> entries) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.RELATIONS,
            title,
            text,
            entries,
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    static PatchouliRuntimePage quest(String title, String text, List<String> triggers) {
        return quest(-1, title, text, triggers);
    }

    /**
     * Quest pages store their trigger strings in the payload, copied immutably by the constructor.
     */
    static PatchouliRuntimePage quest(int pageIndex, String title, String text, List<String> triggers) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.QUEST,
            title,
            text,
            triggers,
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    /**
     * An EMPTY page carries no content besides its index.
     */
    static PatchouliRuntimePage empty() {
        return empty(-1);
    }

    static PatchouliRuntimePage empty(int pageIndex) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.EMPTY,
            "",
            "",
            List.of(),
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    /**
     * The link page is the only kind whose url field is set.
     */
    static PatchouliRuntimePage link(String title, String text, String url) {
        return link(-1, title, text, url);
    }

    static PatchouliRuntimePage link(int pageIndex, String title, String text, String url) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.LINK,
            title,
            text,
            List.of(),
            url,
            "",
            List.of(),
            pageIndex
        );
    }

    /**
     * Native pages hold only an index, and no index-less overload exists for them.
     */
    static PatchouliRuntimePage nativePage(int pageIndex) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.NATIVE,
            "",
            "",
            List.of(),
            "",
            "",
            List.of(),
            pageIndex
        );
    }

    /**
     * Records only the given type name; the index is fixed at -1 with no overload to set it.
     */
    static PatchouliRuntimePage unsupported(String unsupportedType) {
        return new PatchouliRuntimePage(
            PatchouliRuntimePageKind.UNSUPPORTED,
            "",
            "",
            List.of(),
            "",
            unsupportedType,
            List.of(),
            -1
        );
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
