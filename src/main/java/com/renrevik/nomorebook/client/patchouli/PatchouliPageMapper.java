/*
 * Converts a runtime entry's pages into a flat list of body nodes for the reader. Each page is
 * routed by kind: text goes through the rich-text parser, while image, link and structured pages
 * get a title plus one typed node or a parsed body fallback. Native pages, and unsupported pages
 * that have an index, become placeholders for the native renderer. Nodes are stamped with their
 * page's index so each one can be traced back to its page.
 */
package com.renrevik.nomorebook.client.patchouli;

import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.util.List;

final class PatchouliPageMapper {
    private final PatchouliRichTextParser richTextParser;

    PatchouliPageMapper(PatchouliRichTextParser richTextParser) {
        this.richTextParser = richTextParser;
    }

    /**
     * Pages are mapped in order and their nodes concatenated, so the entry's body reads as one
     * stream; entry.pages() must not be null.
     */
    List<PatchouliBodyNode> mapEntry(PatchouliRuntimeEntry entry) {
        List<PatchouliBodyNode> nodes = new java.util.ArrayList<>();
        for (PatchouliRuntimePage page : entry.pages()) {
            nodes.addAll(mapPage(page));
        }
        return List.copyOf(nodes);
    }

    private List<PatchouliBodyNode> mapPage(PatchouliRuntimePage page) {
        return switch (page.kind()) {
            case TEXT -> withPageIndex(page.pageIndex(), richTextParser.parse(page.title(), page.text()));
            case IMAGE -> mapImagePage(page);
            case ITEM -> mapStructuredPage(page, PatchouliBodyNodeKind.ITEM);
            case RECIPE -> mapStructuredPage(page, PatchouliBodyNodeKind.RECIPE);
            case ENTITY -> mapStructuredPage(page, PatchouliBodyNodeKind.ENTITY);
            case MULTIBLOCK -> mapStructuredPage(page, PatchouliBodyNodeKind.MULTIBLOCK);
            case RELATIONS -> mapStructuredPage(page, PatchouliBodyNodeKind.RELATIONS);
            case QUEST -> mapStructuredPage(page, PatchouliBodyNodeKind.QUEST);
            // Composite pages already carry their nodes; only missing page indexes are filled in.
            case COMPOSITE -> withPageIndex(page.pageIndex(), page.nodes());
            case EMPTY -> List.of();
            case LINK -> mapLinkPage(page);
            // A native page yields an empty placeholder node whose only content is the page index.
            case NATIVE -> List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.NATIVE_PAGE, "", List.of(), page.pageIndex()));
            // Unsupported pages that still have a page index are handed to the native renderer.
            case UNSUPPORTED -> page.pageIndex() >= 0
                    ? List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.NATIVE_PAGE, "", List.of(), page.pageIndex()))
                    : List.of(new PatchouliBodyNode(
                            PatchouliBodyNodeKind.UNSUPPORTED_PAGE,
                            WikiReaderScreenText.format(
                                    WikiReaderScreenText.BODY_UNSUPPORTED_PAGE,
                                    page.unsupportedType())));
        };
    }

    private List<PatchouliBodyNode> mapImagePage(PatchouliRuntimePage page) {
        List<PatchouliBodyNode> nodes = new java.util.ArrayList<>();
        richTextParser.appendTitle(nodes, page.title());
        // Null and blank image references are dropped; if none remain, no image node is added, but
        // the title and text still are.
        List<String> images = page.payload().stream()
                .filter(image -> image != null && !image.isBlank())
                .toList();
        if (!images.isEmpty()) {
            // The page text serves as the image node's text and, when not blank, is also parsed as
            // body below it.
            nodes.add(new PatchouliBodyNode(PatchouliBodyNodeKind.IMAGE, page.text(), images, page.pageIndex()));
        }
        if (!page.text().isBlank()) {
            nodes.addAll(richTextParser.parseBody(page.text()));
        }
        return withPageIndex(page.pageIndex(), List.copyOf(nodes));
    }

    private List<PatchouliBodyNode> mapLinkPage(PatchouliRuntimePage page) {
        List<PatchouliBodyNode> nodes = new java.util.ArrayList<>();
        richTextParser.appendTitle(nodes, page.title());
        if (!page.url().isBlank()) {
            // A URL takes precedence: with a URL the text becomes its label, or the URL itself
            // when the text is blank; without a URL the text is parsed as body.
            String linkLabel = page.text().isBlank() ? page.url() : page.text();
            nodes.add(new PatchouliBodyNode(PatchouliBodyNodeKind.LINK, linkLabel, List.of(page.url()), page.pageIndex()));
        } else if (!page.text().isBlank()) {
            nodes.addAll(richTextParser.parseBody(page.text()));
        }
        return withPageIndex(page.pageIndex(), List.copyOf(nodes));
    }

    private List<PatchouliBodyNode> mapStructuredPage(PatchouliRuntimePage page, PatchouliBodyNodeKind kind) {
        List<PatchouliBodyNode> nodes = new java.util.ArrayList<>();
        richTextParser.appendTitle(nodes, page.title());
        // A non-empty payload yields one typed node using displayText; otherwise the text is
        // parsed, and with neither, the page contributes only its title, if any.
        if (!page.payload().isEmpty()) {
            nodes.add(new PatchouliBodyNode(kind, page.displayText(), page.payload(), page.pageIndex()));
        } else if (!page.text().isBlank()) {
            nodes.addAll(richTextParser.parseBody(page.text()));
        }
        return withPageIndex(page.pageIndex(), List.copyOf(nodes));
    }

    // Gives nodes without their own page index the index of the page they came from.
    private static List<PatchouliBodyNode> withPageIndex(int pageIndex, List<PatchouliBodyNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return List.of();
        }
        // A negative page index means the page has none, so nodes are copied unchanged.
        if (pageIndex < 0) {
            return List.copyOf(nodes);
        }
        List<PatchouliBodyNode> indexed = new java.util.ArrayList<>(nodes.size());
        for (PatchouliBodyNode node : nodes) {
            indexed.add(new PatchouliBodyNode(
                    node.kind(),
                    node.text(),
                    node.payload(),
                    node.pageIndex() >= 0 ? node.pageIndex() : pageIndex));
        }
        return List.copyOf(indexed);
    }
}
