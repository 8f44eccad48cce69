/*
 * Pins the reader's navigation rules on the model alone, without the game. It covers scroll
 * clamping and scrollbar geometry, page numbering over paged entries in outline order, search by
 * label, id, transliteration or initials, and which bookmarks are listed. Every test reads the one
 * shared BOOK. Controllers are built straight from a READY session result and a fresh memory
 * store.
 */
package com.renrevik.nomorebook.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nomorebook.client.library.WikiReaderAction;
import com.renrevik.nomorebook.client.library.WikiReaderBook;
import com.renrevik.nomorebook.client.library.WikiReaderMemoryStore;
import com.renrevik.nomorebook.client.library.WikiReaderNode;
import com.renrevik.nomorebook.client.library.WikiReaderNode.Kind;
import com.renrevik.nomorebook.client.library.WikiReaderReducer;
import com.renrevik.nomorebook.client.library.WikiReaderSessionResult;
import com.renrevik.nomorebook.client.library.WikiReaderSessionStatus;
import com.renrevik.nomorebook.client.library.WikiReaderState;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNodeKind;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class WikiReaderNavigationRulesTest {
    /** Overview, then Tools with Iron-Gear, Blank (no page) and Weapons with 铁剑; nav:orphan has a page but no row. */
    private static final WikiReaderBook BOOK = new WikiReaderBook("nav:rules", "Rules", "1", List.of(
            entry("landing", "Overview", Kind.LANDING),
            new WikiReaderNode("nav:tools", "Tools", Kind.CATEGORY, List.of(
                    entry("nav:gear", "Iron-Gear", Kind.ENTRY),
                    entry("nav:blank", "Blank", Kind.ENTRY),
                    new WikiReaderNode("nav:weapons", "Weapons", Kind.CATEGORY, List.of(entry("nav:sword", "铁剑", Kind.ENTRY)))))),
            pages("landing", "nav:gear", "nav:sword", "nav:orphan"));

    @Test
    void scrollOffsetsStayBetweenTheTopAndTheEndOfTheContent() {
        // The first argument is the viewport height and the second the content height. Content of
        // 60 fits in 100, so the offset cannot move and the bar stays hidden.
        assertEquals(0, WikiReaderScreenViewport.maxScrollOffset(100, 60));
        assertFalse(WikiReaderScreenViewport.scrollbarMetrics(100, 60, 0, 28).visible());

        // The offset 999 clamps to 400 - 100 = 300. A share of 100/400 of the 100 px track would
        // give a 25 px thumb, but the thumb comes out 28, the last argument. At the end of the
        // track its top sits at 100 - 28 = 72.
        WikiReaderScreenViewport.ScrollbarMetrics bar = WikiReaderScreenViewport.scrollbarMetrics(100, 400, 999, 28);
        assertEquals(List.of(300, 72, 28), List.of(bar.clampedOffset(), bar.thumbTop(), bar.thumbHeight()));
        // Thumb positions below the track's end or above its top clamp to the largest offset, 300,
        // and to 0.
        assertEquals(300, WikiReaderScreenViewport.scrollOffsetForThumb(bar, 500));
        assertEquals(0, WikiReaderScreenViewport.scrollOffsetForThumb(bar, -20));

        WikiReaderScreenController controller = controller("landing", List.of());
        // The second argument is the largest offset. A step of 500 is cut to 120, and the call
        // returns true because the offset moved.
        assertTrue(controller.scrollBodyBy(500, 120));
        assertEquals(120, controller.bodyScrollOffset());
        assertFalse(controller.scrollBodyBy(16, 120), "the end does not move");
        assertTrue(controller.scrollBodyBy(-500, 120));
        assertEquals(0, controller.bodyScrollOffset());
    }

    @Test
    void pageNumbersCountPagedEntriesInOutlineOrderOnly() {
        // Only entries with a page are numbered, in outline order. nav:blank has no page and
        // nav:orphan has no row, so index 3 and index -1 both give an empty id.
        assertEquals(List.of("landing", "nav:gear", "nav:sword", ""), IntStream.range(0, 4).mapToObj(BOOK::readableNodeIdAt).toList());
        assertEquals("", BOOK.readableNodeIdAt(-1));
        assertEquals(-1, BOOK.readableNodeIndex("nav:blank"));
        // Insertion order of the LinkedHashMap built by pages() gives a then b.
        assertEquals(2, new WikiReaderBook("nav:flat", "Flat", "1", List.of(), pages("a", "b")).readableNodeCount(),
                "without an outline the pages themselves are numbered");

        WikiReaderScreenController controller = controller("landing", List.of());
        // Number 0 selects nothing and reports no change.
        assertFalse(controller.selectPageNumber(0));
    }

    @Test
    void searchMatchesLabelsAndIdsAsWrittenTransliteratedOrByInitials() {
        // Case, surrounding spaces and punctuation are ignored, so " IRON gear! " matches the
        // label Iron-Gear.
        assertEquals("nav:gear", BOOK.firstMatchingReadableNodeId(" IRON gear! "));
        // Both nav:gear and nav:sword have ids starting with nav, and gear comes first in the
        // outline.
        assertEquals("nav:gear", BOOK.firstMatchingReadableNodeId("nav"), "the first page in outline order");
        assertEquals("nav:sword", BOOK.firstMatchingReadableNodeId("sword"));
        assertEquals("nav:sword", BOOK.firstMatchingReadableNodeId("铁"));
        // "tj" matches the initials of the transliterated label 铁剑, while "铁" above matches the
        // label as written.
        assertEquals("nav:sword", BOOK.firstMatchingReadableNodeId("tj"));
        assertEquals("", BOOK.firstMatchingReadableNodeId("weapons"), "categories are not pages");
        // A query made only of punctuation matches nothing rather than everything.
        assertEquals("", BOOK.firstMatchingReadableNodeId("!?"));
    }

    @Test
    void bookmarksListOnlyPagesThatExistAndACategoryIsNeverBookmarked() {
        // nav:blank is bookmarked but has no page, so only nav:gear is listed.
        WikiReaderScreenController controller = controller("nav:sword", List.of("nav:blank", "nav:gear"));
        assertEquals(List.of(new WikiReaderBookmarkViewModel("nav:gear", "Iron-Gear", false)), controller.viewModel().bookmarks());

        WikiReaderState state = controller.state();
        // Toggling a bookmark on a category returns the very same state object, not an equal copy.
        assertSame(state, WikiReaderReducer.reduce(state, new WikiReaderAction.ToggleBookmark("nav:tools")));
    }

    private static WikiReaderScreenController controller(String page, List<String> bookmarks) {
        // The state takes the book, current page, a 0, an empty set and the bookmarks in that
        // order.
        WikiReaderState state = new WikiReaderState(BOOK, page, 0, Set.of(), bookmarks);
        return new WikiReaderScreenController(
                new WikiReaderSessionResult(WikiReaderSessionStatus.READY, state, ""), new WikiReaderMemoryStore());
    }

    private static WikiReaderNode entry(String id, String label, Kind kind) {
        return new WikiReaderNode(id, label, kind, List.of());
    }

    /**
     * LinkedHashMap keeps the ids in the order given, which the flat-book numbering depends on.
     */
    private static Map<String, List<PatchouliBodyNode>> pages(String... ids) {
        Map<String, List<PatchouliBodyNode>> pages = new LinkedHashMap<>();
        for (String id : ids) {
            pages.put(id, List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.PARAGRAPH, "Text of " + id)));
        }
        return pages;
    }
}
