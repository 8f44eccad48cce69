/*
 * Immutable model of one readable book: an outline tree of WikiReaderNode plus page bodies keyed
 * by trimmed node id, with the queries used for navigation, link resolution and search. A node
 * counts as readable when it is a selectable leaf in the outline and has a non-empty body. When
 * the outline yields no such node, the body map's keys, in insertion order, serve as the readable
 * sequence instead. Lookups trim ids and answer with "", -1 or empty collections rather than null.
 * Derived lists are rebuilt on every call by walking the outline.
 */
package com.renrevik.nomorebook.client.library;

import com.ibm.icu.text.Transliterator;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;
import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record WikiReaderBook(
        String bookId,
        String title,
        String versionTag,
        List<WikiReaderNode> outline,
        Map<String, List<PatchouliBodyNode>> bodyByNodeId
) {
    /**
     * Reserved id for the bookmarks view; it has no outline node, so labelForNode supplies a
     * translated header for it.
     */
    public static final String BOOKMARKS_NODE_ID = "__bookmarks__";
    /**
     * ICU transliterator that converts Han script to Latin and then folds it to ASCII. One
     * instance is shared by all callers, so transliterate serializes its use.
     */
    private static final Transliterator SEARCH_TRANSLITERATOR = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    /**
     * Null strings become "" and all collections are copied immutably, so later changes to the
     * caller's lists or map do not reach the book. A null element inside outline makes List.copyOf
     * throw NullPointerException.
     */
    public WikiReaderBook {
        bookId = normalize(bookId);
        title = normalize(title);
        versionTag = normalize(versionTag);
        outline = outline == null ? List.of() : List.copyOf(outline);
        bodyByNodeId = copyBody(bodyByNodeId);
    }

    /**
     * Looks up by the trimmed id; an unknown id gets an empty list rather than null.
     */
    public List<PatchouliBodyNode> body(String nodeId) {
        if (nodeId == null || nodeId.isBlank()) {
            return List.of();
        }
        return bodyByNodeId.getOrDefault(nodeId.trim(), List.of());
    }

    public boolean hasBody(String nodeId) {
        return !body(nodeId).isEmpty();
    }

    public boolean isBookmarksNode(String nodeId) {
        return BOOKMARKS_NODE_ID.equals(normalize(nodeId));
    }

    /**
     * Outline nodes decide by their kind. An id missing from the outline counts as selectable only
     * when the book has no outline at all and the id has a body, which matches the body-key
     * fallback in readableNodeIds.
     */
    public boolean isSelectableLeaf(String nodeId) {
        return findNode(nodeId)
                .map(WikiReaderNode::isSelectableLeaf)
                .orElse(outline.isEmpty() && hasBody(nodeId));
    }

    public boolean isCategory(String nodeId) {
        return findNode(nodeId).map(WikiReaderNode::isCategory).orElse(false);
    }

    public String label(String nodeId) {
        return findNode(nodeId).map(WikiReaderNode::label).orElse("");
    }

    /**
     * Falls back in turn from the outline label, to the translated bookmarks header, to the
     * trimmed id itself, so the result is blank only for blank input.
     */
    public String labelForNode(String nodeId) {
        if (nodeId == null || nodeId.isBlank()) {
            return "";
        }

        String normalizedNodeId = nodeId.trim();
        String outlineLabel = label(normalizedNodeId);
        if (!outlineLabel.isBlank()) {
            return outlineLabel;
        }

        if (isBookmarksNode(normalizedNodeId)) {
            return WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_BOOKMARKS);
        }
        return normalizedNodeId;
    }

    public int readableNodeCount() {
        return readableNodeIds().size();
    }

    /**
     * The index follows readableNodeIds order and is -1 when the id is blank or not readable.
     * readableNodeIdAt is its inverse and returns "" when out of range, so callers can step to the
     * previous or next page with index ± 1.
     */
    public int readableNodeIndex(String nodeId) {
        if (nodeId == null || nodeId.isBlank()) {
            return -1;
        }
        return readableNodeIds().indexOf(nodeId.trim());
    }

    public String readableNodeIdAt(int index) {
        List<String> readableNodeIds = readableNodeIds();
        if (index < 0 || index >= readableNodeIds.size()) {
            return "";
        }
        return readableNodeIds.get(index);
    }

    /**
     * Resolution runs in this order. First, the trimmed id itself is returned if it has a body or
     * an outline node. Next, if m_135820_ yields a non-null ResourceLocation, its m_135815_ string
     * is passed to resolveKnownNodeId. Last, the whole target is passed to resolveKnownNodeId. A
     * bare "intro" that is not itself known can still match a known id such as "book:intro"
     * through the ":intro" suffix rule.
     */
    public String resolveLinkedNodeId(String targetId) {
        String normalizedTargetId = normalize(targetId);
        if (normalizedTargetId.isBlank()) {
            return "";
        }
        if (hasBody(normalizedTargetId) || findNode(normalizedTargetId).isPresent()) {
            return normalizedTargetId;
        }

        ResourceLocation targetResource = ResourceLocation.m_135820_(normalizedTargetId);
        if (targetResource != null) {
            String resourcePathNodeId = resolveKnownNodeId(targetResource.m_135815_());
            if (!resourcePathNodeId.isBlank()) {
                return resourcePathNodeId;
            }
        }

        return resolveKnownNodeId(normalizedTargetId);
    }

    /**
     * Works like resolveLinkedNodeId, but a resolved category, or any node without a body, is
     * replaced by the first readable node beneath it. The result is "" when no such node exists.
     */
    public String resolveLinkedBodyNodeId(String targetId) {
        String resolvedNodeId = resolveLinkedNodeId(targetId);
        if (resolvedNodeId.isBlank()) {
            return "";
        }
        if (hasBody(resolvedNodeId)) {
            return resolvedNodeId;
        }
        return firstReadableNodeIdWithin(resolvedNodeId);
    }

    /**
     * The query is lowercased and cut down to letters and digits, so "Iron Ingot!" searches for
     * "ironingot". Readable nodes are then tested in order, and the first one whose label and id
     * match is returned.
     */
    public String firstMatchingReadableNodeId(String query) {
        if (query == null || query.isBlank()) {
            return "";
        }

        String normalized = normalizeSearchToken(query);
        if (normalized.isBlank()) {
            return "";
        }

        for (String nodeId : readableNodeIds()) {
            if (matchesSearch(normalized, label(nodeId), nodeId)) {
                return nodeId;
            }
        }
        return "";
    }

    /**
     * Returns the id of the outline root whose subtree contains the node, or "" when no root does;
     * a root returns itself.
     */
    public String topLevelNodeId(String nodeId) {
        if (nodeId == null || nodeId.isBlank()) {
            return "";
        }

        String normalizedNodeId = nodeId.trim();
        for (WikiReaderNode node : outline) {
            String topLevelNodeId = topLevelNodeId(node, normalizedNodeId, node.nodeId());
            if (!topLevelNodeId.isBlank()) {
                return topLevelNodeId;
            }
        }
        return "";
    }

    /**
     * Collects the category ids strictly below the node, leaving out the node itself. The reducer
     * strips these when it collapses a category, so nested expansions do not reappear later.
     */
    public Set<String> descendantCategoryIds(String nodeId) {
        return findNode(nodeId)
                .map(node -> {
                    LinkedHashSet<String> categoryIds = new LinkedHashSet<>();
                    for (WikiReaderNode child : node.children()) {
                        collectCategoryIds(child, categoryIds);
                    }
                    return Set.copyOf(categoryIds);
                })
                .orElseGet(Set::of);
    }

    /**
     * Searches depth-first, starting from the first outline root. With no readable outline node,
     * it falls back to the first body key, or to "" for a book with no bodies.
     */
    public String firstReadableNodeId() {
        for (WikiReaderNode node : outline) {
            String nodeId = firstReadableNodeId(node);
            if (!nodeId.isBlank()) {
                return nodeId;
            }
        }
        return bodyByNodeId.keySet().stream().findFirst().orElse("");
    }

    public String firstReadableNodeIdWithin(String nodeId) {
        return findNode(nodeId)
                .map(this::firstReadableNodeId)
                .orElse("");
    }

    /**
     * Searches pre-order across the roots, so if an id appears more than once, its first
     * occurrence wins.
     */
    private Optional<WikiReaderNode> findNode(String nodeId) {
        if (nodeId == null || nodeId.isBlank()) {
            return Optional.empty();
        }
        String normalizedNodeId = nodeId.trim();
        return outline.stream()
                .map(node -> findNode(node, normalizedNodeId))
                .flatMap(Optional::stream)
                .findFirst();
    }

    private Optional<WikiReaderNode> findNode(WikiReaderNode current, String nodeId) {
        if (current.nodeId().equals(nodeId)) {
            return Optional.of(current);
        }
        return current.children().stream()
                .map(child -> findNode(child, nodeId))
                .flatMap(Optional::stream)
                .findFirst();
    }

    /**
     * rootNodeId is carried down the recursion unchanged, so a match at any depth reports the root
     * the search started from.
     */
    private String topLevelNodeId(WikiReaderNode current, String targetNodeId, String rootNodeId) {
        if (current.nodeId().equals(targetNodeId)) {
            return rootNodeId;
        }
        for (WikiReaderNode child : current.children()) {
            String topLevelNodeId = topLevelNodeId(child, targetNodeId, rootNodeId);
            if (!topLevelNodeId.isBlank()) {
                return topLevelNodeId;
            }
        }
        return "";
    }

    private void collectCategoryIds(WikiReaderNode node, Set<String> categoryIds) {
        if (node == null) {
            return;
        }
        if (node.isCategory()) {
            categoryIds.add(node.nodeId());
        }
        for (WikiReaderNode child : node.children()) {
            collectCategoryIds(child, categoryIds);
        }
    }

    private String firstReadableNodeId(WikiReaderNode node) {
        if (node.isSelectableLeaf() && hasBody(node.nodeId())) {
            return node.nodeId();
        }
        for (WikiReaderNode child : node.children()) {
            String childNodeId = firstReadableNodeId(child);
            if (!childNodeId.isBlank()) {
                return childNodeId;
            }
        }
        return "";
    }

    /**
     * Tries an exact hit first. It then scans the known ids, which are the body keys followed by
     * the outline ids with duplicates removed, for one ending in ":" plus the candidate. The first
     * such id in that order wins, so the same path under two prefixes resolves to the earlier one.
     */
    private String resolveKnownNodeId(String candidate) {
        String normalizedCandidate = normalize(candidate);
        if (normalizedCandidate.isBlank()) {
            return "";
        }
        if (hasBody(normalizedCandidate) || findNode(normalizedCandidate).isPresent()) {
            return normalizedCandidate;
        }

        String suffix = ":" + normalizedCandidate;
        for (String knownNodeId : knownNodeIds()) {
            if (knownNodeId.equals(normalizedCandidate) || knownNodeId.endsWith(suffix)) {
                return knownNodeId;
            }
        }
        return "";
    }

    /**
     * Builds a pre-order list of outline nodes that are selectable leaves with bodies. If none
     * qualify, all body keys in map order are used instead.
     */
    private List<String> readableNodeIds() {
        List<String> readableNodeIds = new ArrayList<>();
        for (WikiReaderNode node : outline) {
            collectReadableNodeIds(node, readableNodeIds);
        }
        if (readableNodeIds.isEmpty()) {
            readableNodeIds.addAll(bodyByNodeId.keySet());
        }
        return List.copyOf(readableNodeIds);
    }

    private void collectReadableNodeIds(WikiReaderNode node, List<String> readableNodeIds) {
        if (node.isSelectableLeaf() && hasBody(node.nodeId())) {
            readableNodeIds.add(node.nodeId());
        }
        for (WikiReaderNode child : node.children()) {
            collectReadableNodeIds(child, readableNodeIds);
        }
    }

    private List<String> knownNodeIds() {
        LinkedHashSet<String> nodeIds = new LinkedHashSet<>(bodyByNodeId.keySet());
        for (WikiReaderNode node : outline) {
            collectKnownNodeIds(node, nodeIds);
        }
        return List.copyOf(nodeIds);
    }

    private void collectKnownNodeIds(WikiReaderNode node, Set<String> nodeIds) {
        if (node == null) {
            return;
        }
        nodeIds.add(node.nodeId());
        for (WikiReaderNode child : node.children()) {
            collectKnownNodeIds(child, nodeIds);
        }
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Makes three attempts against "label id": the normalized text itself, its transliterated
     * Latin form, and the initials of its transliterated words. For label "Iron Ingot" and id
     * "mod:iron_ingot", the initials are "iimii", so the query "ii" matches.
     */
    private static boolean matchesSearch(String normalizedQuery, String label, String nodeId) {
        String combined = normalize(label) + " " + normalize(nodeId);
        if (normalizeSearchToken(combined).contains(normalizedQuery)) {
            return true;
        }

        String latin = latinSearchToken(combined);
        if (!latin.isBlank() && latin.contains(normalizedQuery)) {
            return true;
        }

        String initials = latinInitials(combined);
        return !initials.isBlank() && initials.contains(normalizedQuery);
    }

    private static String latinSearchToken(String value) {
        return normalizeSearchToken(transliterate(value));
    }

    /**
     * Splits on runs of characters that are neither letters nor digits and keeps the first
     * character of each token. The blank check skips the empty leading token produced when the
     * text starts with a separator.
     */
    private static String latinInitials(String value) {
        String transliterated = transliterate(value).toLowerCase(Locale.ROOT);
        String[] tokens = transliterated.split("[^\\p{IsAlphabetic}\\p{IsDigit}]+");
        StringBuilder builder = new StringBuilder(tokens.length);
        for (String token : tokens) {
            if (!token.isBlank()) {
                builder.append(token.charAt(0));
            }
        }
        return builder.toString();
    }

    /**
     * Blank input never reaches the transliterator; otherwise the shared instance is used while
     * holding its own monitor.
     */
    private static String transliterate(String value) {
        String normalized = normalize(value);
        if (normalized.isBlank()) {
            return "";
        }
        synchronized (SEARCH_TRANSLITERATOR) {
            return SEARCH_TRANSLITERATOR.transliterate(normalized);
        }
    }

    /**
     * Lowercases with Locale.ROOT and drops every char that is not a letter or digit, spaces and
     * punctuation included.
     */
    private static String normalizeSearchToken(String value) {
        String normalized = normalize(value).toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(normalized.length());
        for (int index = 0; index < normalized.length(); index++) {
            char current = normalized.charAt(index);
            if (Character.isLetterOrDigit(current)) {
                builder.append(current);
            }
        }
        return builder.toString();
    }

    /**
     * Keys are trimmed, so two keys that differ only in surrounding spaces merge: the later value
     * wins, and the position of the first key is kept. Null values become empty lists.
     */
    private static Map<String, List<PatchouliBodyNode>> copyBody(Map<String, List<PatchouliBodyNode>> source) {
        if (source == null || source.isEmpty()) {
            return Map.of();
        }
        Map<String, List<PatchouliBodyNode>> copied = new LinkedHashMap<>();
        for (Map.Entry<String, List<PatchouliBodyNode>> entry : source.entrySet()) {
            copied.put(normalize(entry.getKey()), entry.getValue() == null ? List.of() : List.copyOf(entry.getValue()));
        }
        return Collections.unmodifiableMap(copied);
    }
}
