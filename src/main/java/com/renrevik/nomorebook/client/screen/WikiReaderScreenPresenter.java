/*
 * Turns a reading session result and the reader's current state into one immutable screen view
 * model holding header text, book switcher and page counters, bookmark rows, outline rows and body
 * sections. present fills in defaults for a missing session or state, then passes the chosen book
 * and state to helpers that each build one part. Outline helpers recurse through the node tree to
 * find labels, expansion and the trail to the selected node. Body nodes become display sections,
 * and every page that lands on a spread containing a native page collapses into one native-spread
 * section. The session status picks the tone, the status title and the fallback body text shown
 * when there is no content.
 */
package com.renrevik.nomorebook.client.screen;

import com.renrevik.nomorebook.client.library.WikiReaderBook;
import com.renrevik.nomorebook.client.library.WikiReaderNode;
import com.renrevik.nomorebook.client.library.WikiReaderSessionResult;
import com.renrevik.nomorebook.client.library.WikiReaderSessionStatus;
import com.renrevik.nomorebook.client.library.WikiReaderState;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNodeKind;
import com.renrevik.nomorebook.client.patchouli.PatchouliNativePageResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class WikiReaderScreenPresenter {
    private WikiReaderScreenPresenter() {
    }

    /**
     * Public entry point that uses the runtime native page resolver; the package-private overload
     * takes the resolver as a parameter so another one can be supplied.
     */
    public static WikiReaderScreenViewModel present(WikiReaderSessionResult sessionResult, WikiReaderState currentState) {
        return present(sessionResult, currentState, PatchouliNativePageResolver.runtime());
    }

    static WikiReaderScreenViewModel present(
            WikiReaderSessionResult sessionResult,
            WikiReaderState currentState,
            PatchouliNativePageResolver nativePageResolver
    ) {
            // A null session is replaced by an EMPTY_LIBRARY result whose state has no book, an
            // empty node id, zero and no expanded ids, so later steps can read status, message and
            // book list without null checks.
            WikiReaderSessionResult session = sessionResult == null
                ? new WikiReaderSessionResult(WikiReaderSessionStatus.EMPTY_LIBRARY, new WikiReaderState(null, "", 0, Set.of()), "")
                : sessionResult;
            // A caller-supplied state takes precedence over the state stored in the session, which
            // is used only when none is given.
            WikiReaderState state = currentState == null ? session.state() : currentState;
        WikiReaderBook book = state == null ? null : state.currentBook();
        WikiReaderScreenViewModel.StatusTone tone = toneFor(session.status());
            String eyebrow = book == null ? WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_EYEBROW_EMPTY) : WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_EYEBROW);
            // A missing book or a blank title both fall back to the translated default title.
            String title = book == null || book.title().isBlank() ? WikiReaderScreenText.translate(WikiReaderScreenText.TITLE) : book.title();
            String subtitle = resolveNodeLabel(book, state == null ? "" : state.currentBodyNodeId());
            boolean bookSwitcherVisible = session.hasMultipleBooks();
            int totalBooks = session.bookSessions().size();
            // The shown ordinal is one-based, so selected index 2 appears as book 3; it is 0
            // whenever the switcher is hidden.
            int selectedBookOrdinal = bookSwitcherVisible ? session.selectedBookIndex() + 1 : 0;
        // book is non-null only when state is non-null, so state can be dereferenced here;
        // readable index 4 is shown as page 5, and any index below zero yields a value of 0 or
        // less.
        int currentPageOrdinal = book == null ? 0 : book.readableNodeIndex(state.currentBodyNodeId()) + 1;
        int totalReadablePages = book == null ? 0 : book.readableNodeCount();
            String statusTitle = WikiReaderScreenText.translate(statusTitleKeyFor(session.status()));
        List<WikiReaderBookmarkViewModel> bookmarks = book == null ? List.of() : buildBookmarks(book, state);
            List<WikiReaderOutlineEntryViewModel> outlineEntries = book == null
                ? List.of()
                : buildOutline(book.outline(), state.currentBodyNodeId(), state.expandedNodeIds());
                // Called even when there is no book, because the helper builds the empty-state
                // section for that case itself.
                List<WikiReaderBodySectionViewModel> bodySections = buildBodySections(session, state, tone, nativePageResolver);
        return new WikiReaderScreenViewModel(
                eyebrow,
                title,
                subtitle,
                bookSwitcherVisible,
                selectedBookOrdinal,
                totalBooks,
                currentPageOrdinal,
                totalReadablePages,
                    statusTitle,
                tone,
                session.message(),
                bookmarks,
                outlineEntries,
                bodySections
        );
    }

    /**
     * Walks the bookmarked ids in the set's iteration order, drops any id without a body in this
     * book, and flags the one equal to the current node as active.
     */
    private static List<WikiReaderBookmarkViewModel> buildBookmarks(WikiReaderBook book, WikiReaderState state) {
        if (book == null || state == null || state.bookmarkedNodeIds().isEmpty()) {
            return List.of();
        }

        List<WikiReaderBookmarkViewModel> bookmarks = new ArrayList<>();
        for (String nodeId : state.bookmarkedNodeIds()) {
            if (!book.hasBody(nodeId)) {
                continue;
            }

            bookmarks.add(new WikiReaderBookmarkViewModel(nodeId, resolveNodeLabel(book, nodeId), nodeId.equals(state.currentBodyNodeId())));
        }
        return List.copyOf(bookmarks);
    }

    /**
     * The id is trimmed before searching, and a null, blank or unknown id all produce an empty
     * label rather than null.
     */
    private static String resolveNodeLabel(WikiReaderBook book, String nodeId) {
        if (book == null || nodeId == null || nodeId.isBlank()) {
            return "";
        }

        String label = findLabel(book.outline(), nodeId.trim());
        return label == null ? "" : label;
    }

    /**
     * Depth-first, pre-order search: a node is checked before its children and the first match
     * wins, so with repeated ids the earlier one in outline order supplies the label; null means
     * not found.
     */
    private static String findLabel(List<WikiReaderNode> nodes, String nodeId) {
        for (WikiReaderNode node : nodes) {
            if (node.nodeId().equals(nodeId)) {
                return node.label();
            }
            String nested = findLabel(node.children(), nodeId);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /**
     * Flattens the outline into display rows in pre-order, starting top-level nodes at depth 0.
     */
    private static List<WikiReaderOutlineEntryViewModel> buildOutline(List<WikiReaderNode> nodes, String selectedNodeId, Set<String> expandedNodeIds) {
        List<WikiReaderOutlineEntryViewModel> entries = new ArrayList<>();
        for (WikiReaderNode node : nodes) {
            appendNode(entries, node, 0, selectedNodeId, expandedNodeIds);
        }
        return List.copyOf(entries);
    }

    /**
     * Adds the node's row before its children's rows, and visits children only for an expanded
     * category, so a collapsed subtree contributes no rows and its depth levels are skipped.
     */
    private static void appendNode(
            List<WikiReaderOutlineEntryViewModel> entries,
            WikiReaderNode node,
            int depth,
            String selectedNodeId,
            Set<String> expandedNodeIds
    ) {
        boolean category = node.isCategory();
        // True when this node or any descendant is the selected node, which marks every ancestor
        // row along the path.
        boolean activeTrail = isOnSelectedTrail(node, selectedNodeId);
        // A category on the selected trail is forced open even if the user never expanded it, so
        // the selected row is among the emitted rows; a non-category is never expanded.
        boolean expanded = category && (expandedNodeIds.contains(node.nodeId()) || activeTrail);
        // Only non-category nodes can be selected; a category whose id matches still gets
        // activeTrail but not selected.
        boolean selected = !category && node.nodeId().equals(selectedNodeId);
        entries.add(new WikiReaderOutlineEntryViewModel(node.nodeId(), node.label(), depth, category, expanded, selected, activeTrail));
        if (category && expanded) {
            for (WikiReaderNode child : node.children()) {
                appendNode(entries, child, depth + 1, selectedNodeId, expandedNodeIds);
            }
        }
    }

    /**
     * Recursive check of the whole subtree; with A > B > c and c selected, A, B and c all report
     * true, while a blank or null selection reports false for every node.
     */
    private static boolean isOnSelectedTrail(WikiReaderNode node, String selectedNodeId) {
        if (selectedNodeId == null || selectedNodeId.isBlank()) {
            return false;
        }
        if (node.nodeId().equals(selectedNodeId.trim())) {
            return true;
        }
        for (WikiReaderNode child : node.children()) {
            if (isOnSelectedTrail(child, selectedNodeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order: no current book gives one EMPTY_STATE section, the bookmarks
     * node gives the bookmark listing, an empty body gives one fallback section, and only then are
     * body nodes mapped.
     */
    private static List<WikiReaderBodySectionViewModel> buildBodySections(
            WikiReaderSessionResult session,
            WikiReaderState state,
            WikiReaderScreenViewModel.StatusTone tone,
            PatchouliNativePageResolver nativePageResolver
    ) {
        if (state == null || !state.hasCurrentBook()) {
            return List.of(new WikiReaderBodySectionViewModel(
                    WikiReaderBodySectionViewModel.Kind.EMPTY_STATE,
                    fallbackMessage(session.status(), session.message()),
                    List.of()
            ));
        }

            // The bookmarks node is rendered from the state's bookmark set, not from its own body.
            if (state.currentBook().isBookmarksNode(state.currentBodyNodeId())) {
                return buildBookmarkSections(state.currentBook(), state);
            }

            List<PatchouliBodyNode> body = state.currentBody();
        if (body.isEmpty()) {
            // The fallback kind follows the status; for example RESOURCE_MISSING gives a
            // MISSING_RESOURCE section carrying the session message or, if that is blank, the
            // translated missing-resource text.
            WikiReaderBodySectionViewModel.Kind kind = fallbackKind(session.status(), tone);
            return List.of(new WikiReaderBodySectionViewModel(kind, fallbackMessage(session.status(), session.message()), List.of()));
        }

            List<WikiReaderBodySectionViewModel> sections = new ArrayList<>();
            // Native spreads are gathered before the loop so that ordinary nodes on the same
            // spread are suppressed even when they come before the native page in body order.
            Set<Integer> nativeSpreads = nativeSpreadIndices(body);
            Set<Integer> emittedNativeSpreads = new HashSet<>();
            for (PatchouliBodyNode node : body) {
                // Pages that share a spread with a native page are rendered once as that native spread.
                if (node.pageIndex() >= 0) {
                    // Pages 4 and 5 both map to spread 2, so if page 5 is native, the nodes of
                    // page 4 are absorbed into the same spread section.
                    int spreadIndex = nativeSpreadIndexForPage(node.pageIndex());
                    if (nativeSpreads.contains(spreadIndex)) {
                        // Set.add returns true only the first time, so each native spread emits
                        // exactly one section, placed where the first node of that spread appears;
                        // its payload is the book id, node id and spread index as a string.
                        if (emittedNativeSpreads.add(spreadIndex)) {
                            sections.add(new WikiReaderBodySectionViewModel(
                                    WikiReaderBodySectionViewModel.Kind.NATIVE_SPREAD,
                                    "",
                                    List.of(),
                                    List.of(
                                            state.currentBook().bookId(),
                                            state.currentBodyNodeId(),
                                            Integer.toString(spreadIndex)
                                    )
                            ));
                        }
                        continue;
                    }
                }
                // Nodes with a negative page index or on a spread without a native page are mapped
                // individually; a native page with a negative index reaches here and maps to
                // nothing.
                sections.addAll(mapBodyNode(node));
            }
            return List.copyOf(sections);
    }

        /**
         * The listing always begins with the translated bookmarks title, and an empty bookmark set
         * adds one explanatory paragraph and stops there.
         */
        private static List<WikiReaderBodySectionViewModel> buildBookmarkSections(WikiReaderBook book, WikiReaderState state) {
            List<WikiReaderBodySectionViewModel> sections = new ArrayList<>();
            sections.add(new WikiReaderBodySectionViewModel(
                WikiReaderBodySectionViewModel.Kind.TITLE,
                WikiReaderScreenText.translate(WikiReaderScreenText.HEADER_BOOKMARKS),
                List.of()
            ));

            if (state.bookmarkedNodeIds().isEmpty()) {
                sections.add(new WikiReaderBodySectionViewModel(
                    WikiReaderBodySectionViewModel.Kind.PARAGRAPH,
                    WikiReaderScreenText.translate(WikiReaderScreenText.BODY_BOOKMARKS_EMPTY),
                    List.of()
                ));
                return List.copyOf(sections);
            }

            // Bookmarks with no body in the current book are skipped, so the result may hold only
            // the title when none match.
            for (String nodeId : state.bookmarkedNodeIds()) {
                if (!book.hasBody(nodeId)) {
                    continue;
                }

                String label = resolveNodeLabel(book, nodeId);
                // A positive page number, such as 3 from readable index 2, is formatted with
                // BODY_BOOKMARK_PAGE and joined to the label through BODY_BOOKMARK_LINK; otherwise
                // the label is shown alone, and the link payload is the node id in both cases.
                int pageNumber = book.readableNodeIndex(nodeId) + 1;
                String pageLabel = pageNumber > 0
                    ? WikiReaderScreenText.format(WikiReaderScreenText.BODY_BOOKMARK_PAGE, pageNumber)
                    : "";
                sections.add(new WikiReaderBodySectionViewModel(
                    WikiReaderBodySectionViewModel.Kind.BOOKMARK_LINK,
                    pageLabel.isBlank()
                        ? label
                        : WikiReaderScreenText.format(WikiReaderScreenText.BODY_BOOKMARK_LINK, label, pageLabel),
                    List.of(),
                    List.of(nodeId)
                ));
            }
            return List.copyOf(sections);
        }

    /**
     * A null node becomes an empty paragraph; the other kinds map to the section kind of the same
     * name, with text-only kinds carrying no payload and the rest passing the node's payload
     * through.
     */
    private static List<WikiReaderBodySectionViewModel> mapBodyNode(PatchouliBodyNode node) {
        if (node == null) {
            return List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.PARAGRAPH, "", List.of()));
        }
        return switch (node.kind()) {
            case TITLE -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.TITLE, node.text(), List.of()));
            case PARAGRAPH -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.PARAGRAPH, node.text(), List.of()));
            // Bullet items come from splitting the text into trimmed, non-empty lines rather than
            // from the payload.
            case BULLET_LIST -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.BULLET_LIST, "", splitLines(node.text())));
                case LINK -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.LINK, node.text(), List.of(), node.payload()));
                case IMAGE -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.IMAGE, node.text(), List.of(), node.payload()));
                case ITEM -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.ITEM, node.text(), List.of(), node.payload()));
                case RECIPE -> mapRecipeSections(node);
                case ENTITY -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.ENTITY, node.text(), List.of(), node.payload()));
                case MULTIBLOCK -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.MULTIBLOCK, node.text(), List.of(), node.payload()));
                case RELATIONS -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.RELATIONS, node.text(), List.of(), node.payload()));
                case QUEST -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.QUEST, node.text(), List.of(), node.payload()));
                // Native pages produce no section here because buildBodySections emits them as
                // spread sections.
                case NATIVE_PAGE -> List.of();
                case UNSUPPORTED_PAGE -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.UNSUPPORTED, node.text(), List.of()));
            case ERROR -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.ERROR, node.text(), List.of()));
            case MISSING_RESOURCE -> List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.MISSING_RESOURCE, node.text(), List.of()));
        };
    }

        /**
         * With zero or one payload entry, a single RECIPE section keeps the whole payload; with
         * more, each entry gets its own section, the first titled with the node text and each
         * later one with the translated alternative label, followed by the text when it is not
         * blank.
         */
        private static List<WikiReaderBodySectionViewModel> mapRecipeSections(PatchouliBodyNode node) {
        if (node.payload().size() <= 1) {
            return List.of(new WikiReaderBodySectionViewModel(WikiReaderBodySectionViewModel.Kind.RECIPE, node.text(), List.of(), node.payload()));
        }

        List<WikiReaderBodySectionViewModel> sections = new ArrayList<>();
        for (int index = 0; index < node.payload().size(); index++) {
            String detail;
            if (index == 0) {
                detail = node.text();
            } else if (node.text().isBlank()) {
                detail = WikiReaderScreenText.translate(WikiReaderScreenText.BODY_RECIPE_ALTERNATIVE);
            } else {
                detail = WikiReaderScreenText.translate(WikiReaderScreenText.BODY_RECIPE_ALTERNATIVE) + " " + node.text();
            }

            sections.add(new WikiReaderBodySectionViewModel(
                WikiReaderBodySectionViewModel.Kind.RECIPE,
                detail,
                List.of(),
                List.of(node.payload().get(index))
            ));
        }

        return List.copyOf(sections);
    }

    /**
     * String.lines splits on \n, \r and \r\n, so " a\n\n b " yields the two items a and b.
     */
    private static List<String> splitLines(String text) {
        if (text == null || text.isBlank()) {
            return List.of();
        }
        return text.lines().map(String::trim).filter(line -> !line.isEmpty()).toList();
    }

    /**
     * Records the spread of every native page with a non-negative index, skipping null nodes, and
     * returns an immutable copy.
     */
    private static Set<Integer> nativeSpreadIndices(List<PatchouliBodyNode> body) {
        if (body == null || body.isEmpty()) {
            return Set.of();
        }

        Set<Integer> spreads = new HashSet<>();
        for (PatchouliBodyNode node : body) {
            if (node == null || node.kind() != PatchouliBodyNodeKind.NATIVE_PAGE || node.pageIndex() < 0) {
                continue;
            }

            spreads.add(nativeSpreadIndexForPage(node.pageIndex()));
        }
        return Set.copyOf(spreads);
    }

    // Two pages make up one spread.
    private static int nativeSpreadIndexForPage(int pageIndex) {
        // Negative indexes clamp to spread 0; pages 0 and 1 give spread 0, page 7 gives spread 3.
        return Math.max(0, pageIndex) / 2;
    }

    /**
     * A null status gets the EMPTY tone, the same as an empty library.
     */
    private static WikiReaderScreenViewModel.StatusTone toneFor(WikiReaderSessionStatus status) {
        if (status == null) {
            return WikiReaderScreenViewModel.StatusTone.EMPTY;
        }
        return switch (status) {
            case READY -> WikiReaderScreenViewModel.StatusTone.NORMAL;
            case EMPTY_LIBRARY -> WikiReaderScreenViewModel.StatusTone.EMPTY;
            case RESOURCE_MISSING -> WikiReaderScreenViewModel.StatusTone.WARNING;
            case CONTENT_ERRORED -> WikiReaderScreenViewModel.StatusTone.ERROR;
        };
    }

    /**
     * Returns a text key only; the caller translates it.
     */
    private static String statusTitleKeyFor(WikiReaderSessionStatus status) {
        if (status == null) {
            return WikiReaderScreenText.STATUS_EMPTY;
        }
        return switch (status) {
            case READY -> WikiReaderScreenText.STATUS_READY;
            case EMPTY_LIBRARY -> WikiReaderScreenText.STATUS_EMPTY;
            case RESOURCE_MISSING -> WikiReaderScreenText.STATUS_RESOURCE_MISSING;
            case CONTENT_ERRORED -> WikiReaderScreenText.STATUS_CONTENT_ERROR;
        };
    }

    /**
     * For a null status the tone decides, and since toneFor maps null to EMPTY, calls from
     * buildBodySections produce EMPTY_STATE in that case.
     */
    private static WikiReaderBodySectionViewModel.Kind fallbackKind(WikiReaderSessionStatus status, WikiReaderScreenViewModel.StatusTone tone) {
        if (status == null) {
            return tone == WikiReaderScreenViewModel.StatusTone.EMPTY
                    ? WikiReaderBodySectionViewModel.Kind.EMPTY_STATE
                    : WikiReaderBodySectionViewModel.Kind.PARAGRAPH;
        }
        return switch (status) {
            case READY -> WikiReaderBodySectionViewModel.Kind.PARAGRAPH;
            case EMPTY_LIBRARY -> WikiReaderBodySectionViewModel.Kind.EMPTY_STATE;
            case RESOURCE_MISSING -> WikiReaderBodySectionViewModel.Kind.MISSING_RESOURCE;
            case CONTENT_ERRORED -> WikiReaderBodySectionViewModel.Kind.ERROR;
        };
    }

    /**
     * A non-blank session message always wins over the status-based default text.
     */
    private static String fallbackMessage(WikiReaderSessionStatus status, String message) {
        if (message != null && !message.isBlank()) {
            return message;
        }
        if (status == null) {
            return WikiReaderScreenText.translate(WikiReaderScreenText.BODY_EMPTY);
        }
        return switch (status) {
            case READY -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_READY_EMPTY);
            case EMPTY_LIBRARY -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_EMPTY);
            case RESOURCE_MISSING -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_RESOURCE_MISSING);
            case CONTENT_ERRORED -> WikiReaderScreenText.translate(WikiReaderScreenText.BODY_CONTENT_ERROR);
        };
    }
}
