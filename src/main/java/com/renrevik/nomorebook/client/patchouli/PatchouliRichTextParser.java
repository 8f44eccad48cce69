/*
 * Turns a Patchouli-style marked-up page string into an immutable list of body nodes: an optional
 * title node, then paragraphs and bullet lists in source order. parseBody scans the text once.
 * Plain characters go into the open bullet item or the paragraph buffer, and those buffers become
 * nodes at list or paragraph breaks and at the end. Every node's text passes through
 * normalizeInline, which strips leftover markup and collapses whitespace.
 */
package com.renrevik.nomorebook.client.patchouli;

import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.util.ArrayList;
import java.util.List;

final class PatchouliRichTextParser {
    List<PatchouliBodyNode> parse(String title, String rawText) {
        List<PatchouliBodyNode> nodes = new ArrayList<>();
        appendTitle(nodes, title);
        nodes.addAll(parseBody(rawText));
        return List.copyOf(nodes);
    }

    void appendTitle(List<PatchouliBodyNode> nodes, String title) {
        String normalizedTitle = normalizeInline(title);
        if (!normalizedTitle.isBlank()) {
            nodes.add(new PatchouliBodyNode(PatchouliBodyNodeKind.TITLE, normalizedTitle));
        }
    }

    /**
     * For example, "Intro$(li)A$(li)B$(br2)Tail" gives a paragraph from Intro, one bullet list
     * from A and B joined by a newline, then a paragraph from Tail. Null or blank input gives an
     * empty list.
     */
    List<PatchouliBodyNode> parseBody(String rawText) {
        String text = rawText == null ? "" : rawText;
        if (text.isBlank()) {
            return List.of();
        }

        List<PatchouliBodyNode> nodes = new ArrayList<>();
        StringBuilder paragraph = new StringBuilder();
        StringBuilder bullet = null;
        List<String> bullets = new ArrayList<>();

        int index = 0;
        while (index < text.length()) {
            // A new item first closes the pending paragraph and the previous item, so text before
            // the first $(li) stays its own paragraph.
            if (text.startsWith("$(li)", index)) {
                flushParagraph(nodes, paragraph);
                flushBulletItem(bullets, bullet);
                bullet = new StringBuilder();
                index += 5;
                continue;
            }

            // A double break closes the list; the returned null sends later text back to the
            // paragraph buffer.
            if (text.startsWith("$(br2)", index)) {
                bullet = flushBulletItem(bullets, bullet);
                flushBullets(nodes, bullets);
                flushParagraph(nodes, paragraph);
                index += 6;
                continue;
            }

            // The newline lives only in the buffer; normalizeInline later turns it into a single
            // space.
            if (text.startsWith("$(br)", index)) {
                currentBuffer(paragraph, bullet).append('\n');
                index += 5;
                continue;
            }

            if (text.startsWith("/$", index)) {
                index += 2;
                continue;
            }

            // Any other formatting command is skipped entirely.
            if (text.startsWith("$(", index)) {
                // With no closing parenthesis the $ falls through as plain text and is blanked
                // later by stripResidualFormatting.
                int commandEnd = text.indexOf(')', index + 2);
                if (commandEnd >= 0) {
                    index = commandEnd + 1;
                    continue;
                }
            }

            currentBuffer(paragraph, bullet).append(text.charAt(index));
            index++;
        }

        flushBulletItem(bullets, bullet);
        flushBullets(nodes, bullets);
        flushParagraph(nodes, paragraph);
        return List.copyOf(nodes);
    }

    private static StringBuilder currentBuffer(StringBuilder paragraph, StringBuilder bullet) {
        return bullet != null ? bullet : paragraph;
    }

    /**
     * Always returns null so callers can drop their item reference in one step; blank items are
     * discarded.
     */
    private static StringBuilder flushBulletItem(List<String> bullets, StringBuilder bullet) {
        if (bullet == null) {
            return null;
        }
        String item = normalizeInline(bullet.toString());
        if (!item.isBlank()) {
            bullets.add(item);
        }
        return null;
    }

    /**
     * Items are joined with newlines into one node, and the list is cleared so the next run of
     * items starts fresh.
     */
    private static void flushBullets(List<PatchouliBodyNode> nodes, List<String> bullets) {
        if (bullets.isEmpty()) {
            return;
        }
        nodes.add(new PatchouliBodyNode(PatchouliBodyNodeKind.BULLET_LIST, String.join("\n", bullets)));
        bullets.clear();
    }

    /**
     * The buffer is reset even when its text was blank and produced no node.
     */
    private static void flushParagraph(List<PatchouliBodyNode> nodes, StringBuilder paragraph) {
        String normalized = normalizeInline(paragraph.toString());
        if (!normalized.isBlank()) {
            nodes.add(new PatchouliBodyNode(PatchouliBodyNodeKind.PARAGRAPH, normalized));
        }
        paragraph.setLength(0);
    }

    /**
     * For example, " a\n\n  b " becomes "a b" before resolveText sees it; null or blank input
     * returns "" without calling it.
     */
    private static String normalizeInline(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return WikiReaderScreenText.resolveText(stripResidualFormatting(value)
                .replace('\n', ' ')
                .replace('\r', ' ')
                .replaceAll("\\s+", " ")
                .trim());
    }

    /**
     * Removes complete $( ... ) commands from left to right. An unclosed one stops the loop and
     * stays in place, and each pass shortens the string, so the loop ends. Remaining $ signs then
     * become spaces, so "x$(ab" gives "x (ab".
     */
    private static String stripResidualFormatting(String value) {
        String sanitized = value;
        while (true) {
            int commandStart = sanitized.indexOf("$(");
            if (commandStart < 0) {
                break;
            }
            int commandEnd = sanitized.indexOf(')', commandStart + 2);
            if (commandEnd < 0) {
                break;
            }
            sanitized = sanitized.substring(0, commandStart) + sanitized.substring(commandEnd + 1);
        }
        return sanitized.replace("/$", " ")
                .replace("$$", " ")
                .replace('$', ' ');
    }
}
