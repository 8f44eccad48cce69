/*
 * Turns the client's authorized Patchouli book entries into reader sessions, one per book, and
 * picks which one is shown first. build filters the library cache to Patchouli entries and loads
 * each book through the content source. It maps each load status to a session status with real,
 * fallback or generated error content, then wraps that as a WikiReaderBook whose outline starts
 * with a bookmarks page. Remembered page, scroll, expanded categories and bookmarks come from the
 * memory store's snapshot for each book and are kept only where they still fit the rebuilt book.
 * The selected book is the last opened one, else the first READY one, else the first.
 */
package com.renrevik.nomorebook.client.library;

import com.renrevik.nomorebook.book.attachment.BookLibrarySyncEntry;
import com.renrevik.nomorebook.book.domain.BookSource;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNodeKind;
import com.renrevik.nomorebook.client.patchouli.PatchouliBookContent;
import com.renrevik.nomorebook.client.patchouli.PatchouliBookContentSource;
import com.renrevik.nomorebook.client.patchouli.PatchouliBookLoadResult;
import com.renrevik.nomorebook.client.patchouli.PatchouliBookLoadStatus;
import com.renrevik.nomorebook.client.patchouli.PatchouliOutlineNode;
import com.renrevik.nomorebook.client.patchouli.PatchouliRuntimeBookContentSource;
import com.renrevik.nomorebook.client.screen.WikiReaderScreenText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class WikiReaderSessionFactory {
    /**
     * Node id that marks a book's landing page; a leaf outline node with this id becomes a LANDING
     * node, and a READY book with a body for it opens there.
     */
    private static final String LANDING_NODE_ID = "landing";
    private final ClientBookLibraryCache cache;
    private final PatchouliBookContentSource contentSource;
    /**
     * Supplies per-book snapshots of reading position, expanded nodes and bookmarks, plus the id
     * of the last opened book.
     */
    private final WikiReaderMemoryStore memoryStore;

    /**
     * 通过书籍库缓存构造会话工厂。
     */
    public WikiReaderSessionFactory(ClientBookLibraryCache cache) {
        this(cache, new PatchouliRuntimeBookContentSource(cache), WikiReaderMemoryStore.global());
    }

    /**
     * 通过书籍库缓存和内容源构造会话工厂。
     */
    public WikiReaderSessionFactory(ClientBookLibraryCache cache, PatchouliBookContentSource contentSource) {
        this(cache, contentSource, WikiReaderMemoryStore.global());
    }

    /**
     * The only constructor that takes a memory store; the public ones delegate here with the
     * global store, and the single-argument one also builds a runtime content source over the same
     * cache.
     */
    WikiReaderSessionFactory(
            ClientBookLibraryCache cache,
            PatchouliBookContentSource contentSource,
            WikiReaderMemoryStore memoryStore
    ) {
        this.cache = Objects.requireNonNull(cache, "cache");
        this.contentSource = Objects.requireNonNull(contentSource, "contentSource");
        this.memoryStore = Objects.requireNonNull(memoryStore, "memoryStore");
    }

    /**
     * 构建所有已授权 Patchouli 条目的会话状态。
     */
    public WikiReaderSessionResult build() {
        // Only entries whose source is PATCHOULI take part; with none, the result carries
        // EMPTY_LIBRARY and a state with no book.
        List<BookLibrarySyncEntry> authorizedEntries = authorizedPatchouliEntries();
        if (authorizedEntries.isEmpty()) {
            return emptyLibraryResult();
        }

        List<WikiReaderBookSession> sessions = new ArrayList<>();
        for (BookLibrarySyncEntry authorizedEntry : authorizedEntries) {
            // Every authorized entry yields a session even when loading fails, so a missing or
            // broken book still appears in the list with its own status.
            sessions.add(buildBookSession(authorizedEntry, contentSource.findByBookId(authorizedEntry.bookId())));
        }
        if (sessions.isEmpty()) {
            return emptyLibraryResult();
        }
        int selectedIndex = defaultSelectedIndex(sessions);
        WikiReaderBookSession selected = sessions.get(selectedIndex);
        // The top-level status, state and message mirror the selected session;
        // WikiReaderSessionResult enforces the same agreement again in its constructor.
        return new WikiReaderSessionResult(selected.status(), selected.state(), selected.message(), sessions, selectedIndex);
    }

    private WikiReaderBookSession buildBookSession(BookLibrarySyncEntry authorizedBook, PatchouliBookLoadResult loadResult) {
        // A SUCCESS without content cannot be rendered, so it becomes CONTENT_ERRORED with a
        // generated one-page error body instead of passing null into buildResult.
        if (loadResult.status() == PatchouliBookLoadStatus.SUCCESS && loadResult.content() == null) {
            return buildResult(
                    WikiReaderSessionStatus.CONTENT_ERRORED,
                    authorizedBook,
                    missingSuccessContent(authorizedBook),
                    missingSuccessMessage(authorizedBook, loadResult.message())
            );
        }
        // The switch has no default, so it must handle every load status; failed loads use the
        // loader's fallback content or, without it, an empty book titled with the display name.
        return switch (loadResult.status()) {
            case SUCCESS -> buildResult(WikiReaderSessionStatus.READY, authorizedBook, loadResult.content(), loadResult.message());
            case RESOURCE_MISSING -> buildResult(
                    WikiReaderSessionStatus.RESOURCE_MISSING,
                    authorizedBook,
                    contentOrEmpty(authorizedBook, loadResult.fallbackContent()),
                    loadResult.message()
            );
            case CONTENT_ERRORED -> buildResult(
                    WikiReaderSessionStatus.CONTENT_ERRORED,
                    authorizedBook,
                    contentOrEmpty(authorizedBook, loadResult.fallbackContent()),
                    loadResult.message()
            );
        };
    }

    private List<BookLibrarySyncEntry> authorizedPatchouliEntries() {
        return cache.authorizedEntries().stream()
                .filter(entry -> entry.source() == BookSource.PATCHOULI)
                .toList();
    }

    private WikiReaderSessionResult emptyLibraryResult() {
        return new WikiReaderSessionResult(
                WikiReaderSessionStatus.EMPTY_LIBRARY,
                new WikiReaderState(null, "", 0, Set.of()),
                WikiReaderScreenText.translate(WikiReaderScreenText.MESSAGE_EMPTY_LIBRARY)
        );
    }

    private WikiReaderBookSession buildResult(
            WikiReaderSessionStatus status,
            BookLibrarySyncEntry authorizedBook,
            PatchouliBookContent content,
            String message
    ) {
        WikiReaderBook contentBook = new WikiReaderBook(
                authorizedBook.bookId(),
                titleFor(authorizedBook, content),
                authorizedBook.versionTag(),
                toOutline(content.outline()),
                content.bodyByNodeId()
        );
        WikiReaderBook book = withBookmarksPage(contentBook);
        // An absent snapshot means the book opens on its default node with no scroll, only the
        // start page's ancestors expanded, and no bookmarks.
        WikiReaderMemoryStore.Snapshot snapshot = memoryStore.snapshot(authorizedBook.bookId()).orElse(null);
        String defaultNodeId = defaultNodeId(status, book, contentBook);
        // A remembered page is reused only if the rebuilt book still has a body for it, so a page
        // that no longer exists falls back to the default node.
        String startNodeId = snapshot != null && book.hasBody(snapshot.currentBodyNodeId())
                ? snapshot.currentBodyNodeId()
                : defaultNodeId;
        // The scroll offset belongs to the remembered page, so it is restored only when that page
        // is the one being opened; otherwise it would apply to a different page.
        int rememberedScrollOffset = snapshot != null && startNodeId.equals(snapshot.currentBodyNodeId())
                ? snapshot.scrollOffset()
                : 0;
        Set<String> rememberedExpanded = snapshot == null ? Set.of() : snapshot.expandedNodeIds();
        // Bookmarks are filtered against the rebuilt book so that pages which no longer exist drop
        // out.
        List<String> rememberedBookmarks = snapshot == null
                ? List.of()
                : sanitizeBookmarks(book, snapshot.bookmarkedNodeIds());
        // The expanded set merges remembered categories with every ancestor of the start page, so
        // the outline opens down to the page being shown.
        WikiReaderState state = new WikiReaderState(
                book,
                startNodeId,
                rememberedScrollOffset,
                expandedNodeIds(book, startNodeId, rememberedExpanded),
                rememberedBookmarks
        );
        return new WikiReaderBookSession(status, state, message);
    }

    private int defaultSelectedIndex(List<WikiReaderBookSession> sessions) {
        // Without a remembered book the empty string skips the id search and selection falls to
        // the READY rule.
        return defaultSelectedIndex(sessions, memoryStore.lastOpenedBookId().orElse(""));
    }

    /**
     * Example: sessions [a RESOURCE_MISSING, b READY, c READY] with last opened id c return 2;
     * with a blank or unknown id they return 1, the first READY one; if none is READY, 0.
     */
    private static int defaultSelectedIndex(List<WikiReaderBookSession> sessions, String lastOpenedBookId) {
        if (lastOpenedBookId != null && !lastOpenedBookId.isBlank()) {
            for (int index = 0; index < sessions.size(); index++) {
                WikiReaderState state = sessions.get(index).state();
                if (state != null && state.hasCurrentBook() && lastOpenedBookId.equals(state.currentBook().bookId())) {
                    return index;
                }
            }
        }

        for (int index = 0; index < sessions.size(); index++) {
            if (sessions.get(index).status() == WikiReaderSessionStatus.READY) {
                return index;
            }
        }
        return 0;
    }

    /**
     * The landing page is preferred only for READY books that have a body for it; other READY
     * books open on the first readable page of the outline, which is the bookmarks page. Books
     * that are not READY open on the first page of their own content, and on the bookmarks page
     * only when they have none.
     */
    private String defaultNodeId(WikiReaderSessionStatus status, WikiReaderBook book, WikiReaderBook contentBook) {
        if (status == WikiReaderSessionStatus.READY && book.hasBody(LANDING_NODE_ID)) {
            return LANDING_NODE_ID;
        }
        String contentNodeId = status == WikiReaderSessionStatus.READY ? "" : contentBook.firstReadableNodeId();
        return contentNodeId.isBlank() ? book.firstReadableNodeId() : contentNodeId;
    }

    private Set<String> expandedNodeIds(WikiReaderBook book, String currentNodeId) {
        return expandedNodeIds(book, currentNodeId, Set.of());
    }

    /**
     * Remembered ids are kept, in their order, only if they still name a category in this book;
     * entries and vanished nodes are dropped.
     */
    private Set<String> expandedNodeIds(WikiReaderBook book, String currentNodeId, Set<String> rememberedExpandedNodeIds) {
        LinkedHashSet<String> expandedNodeIds = new LinkedHashSet<>();
        if (rememberedExpandedNodeIds != null) {
            for (String nodeId : rememberedExpandedNodeIds) {
                if (book.isCategory(nodeId)) {
                    expandedNodeIds.add(nodeId);
                }
            }
        }
        // With no current page there are no ancestors to open, so only the remembered categories
        // are returned.
        if (currentNodeId.isBlank()) {
            return Set.copyOf(expandedNodeIds);
        }
        collectAncestorIds(book.outline(), currentNodeId, expandedNodeIds);
        // The set is returned as built; WikiReaderState copies it when constructed.
        return expandedNodeIds;
    }

    private List<String> sanitizeBookmarks(WikiReaderBook book, List<String> bookmarks) {
        if (bookmarks == null || bookmarks.isEmpty()) {
            return List.of();
        }
        // A LinkedHashSet drops repeated ids and keeps the order of first occurrence.
        LinkedHashSet<String> sanitized = new LinkedHashSet<>();
        for (String bookmark : bookmarks) {
            // Null ids and ids without a body in this book are skipped.
            if (bookmark == null || !book.hasBody(bookmark)) {
                continue;
            }
            sanitized.add(bookmark.trim());
        }
        return List.copyOf(sanitized);
    }

    /**
     * Depth-first search that returns true once currentNodeId is found at this level or below;
     * while unwinding, each enclosing node is added, innermost first. Example: outline [A [B [x]]]
     * with x current adds B then A but not x; an id missing from the outline adds nothing.
     */
    private boolean collectAncestorIds(
            List<WikiReaderNode> outline,
            String currentNodeId,
            LinkedHashSet<String> expandedNodeIds
    ) {
        for (WikiReaderNode node : outline) {
            if (node.nodeId().equals(currentNodeId)) {
                return true;
            }
            if (collectAncestorIds(node.children(), currentNodeId, expandedNodeIds)) {
                expandedNodeIds.add(node.nodeId());
                return true;
            }
        }
        return false;
    }

    /**
     * A null outline becomes empty; children are converted recursively through toNode.
     */
    private List<WikiReaderNode> toOutline(List<PatchouliOutlineNode> outline) {
        if (outline == null) {
            return List.of();
        }
        return outline.stream()
                .map(this::toNode)
                .toList();
    }

    private WikiReaderBook withBookmarksPage(WikiReaderBook book) {
        // The body map is copied so the loaded content's map is left unchanged, and putIfAbsent
        // keeps any bookmarks body the content already defines.
        Map<String, List<PatchouliBodyNode>> body = new LinkedHashMap<>(book.bodyByNodeId());
        body.putIfAbsent(
                WikiReaderBook.BOOKMARKS_NODE_ID,
                List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.TITLE, "Bookmarks"))
        );

        // The bookmarks entry goes before the content outline, which makes it the book's first
        // readable node and the fallback start page.
        List<WikiReaderNode> outline = new ArrayList<>();
        outline.add(new WikiReaderNode(
                WikiReaderBook.BOOKMARKS_NODE_ID,
                WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_BOOKMARKS),
                WikiReaderNode.Kind.ENTRY,
                List.of()
        ));
        outline.addAll(book.outline());
        return new WikiReaderBook(
                book.bookId(),
                book.title(),
                book.versionTag(),
                outline,
                body
        );
    }

    private WikiReaderNode toNode(PatchouliOutlineNode outlineNode) {
        List<WikiReaderNode> children = toOutline(outlineNode.children());
        // Any node with children is a CATEGORY; a leaf is LANDING when its id is the landing id
        // and ENTRY otherwise.
        WikiReaderNode.Kind kind = children.isEmpty()
                ? (LANDING_NODE_ID.equals(outlineNode.nodeId())
                ? WikiReaderNode.Kind.LANDING
                : WikiReaderNode.Kind.ENTRY)
                : WikiReaderNode.Kind.CATEGORY;
        return new WikiReaderNode(outlineNode.nodeId(), outlineNode.label(), kind, children);
    }

    /**
     * Falls back from the content title to the entry's display name to the bare book id, skipping
     * blank values; a null content or entry skips its level.
     */
    private String titleFor(BookLibrarySyncEntry authorizedBook, PatchouliBookContent content) {
        if (content != null && !content.title().isBlank()) {
            return content.title();
        }
        if (authorizedBook != null && !authorizedBook.displayName().isBlank()) {
            return authorizedBook.displayName();
        }
        return authorizedBook == null ? "" : authorizedBook.bookId();
    }

    private PatchouliBookContent contentOrEmpty(BookLibrarySyncEntry authorizedBook, PatchouliBookContent content) {
        if (content != null) {
            return content;
        }
        // Without fallback content the book has no outline or bodies of its own, so per
        // defaultNodeId it opens on the bookmarks page.
        return new PatchouliBookContent(authorizedBook.displayName(), List.of(), Map.of());
    }

    private PatchouliBookContent missingSuccessContent(BookLibrarySyncEntry authorizedBook) {
        String title = authorizedBook.displayName();
        // The error page exists only in the body map, not in the outline.
        String contentErrorNodeId = "content_error";
        return new PatchouliBookContent(
                title,
                List.of(),
                Map.of(contentErrorNodeId, List.of(new PatchouliBodyNode(
                        PatchouliBodyNodeKind.ERROR,
                        WikiReaderScreenText.format(WikiReaderScreenText.BODY_CONTENT_MISSING_DETAIL, authorizedBook.bookId())
                )))
        );
    }

    private String missingSuccessMessage(BookLibrarySyncEntry authorizedBook, String message) {
        // Builds the success-without-content message from the book id alone.
        return WikiReaderScreenText.format(WikiReaderScreenText.MESSAGE_SUCCESS_MISSING_CONTENT, authorizedBook.bookId());
    }
}
