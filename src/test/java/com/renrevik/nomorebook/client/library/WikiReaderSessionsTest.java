/*
 * Checks the reader sessions that WikiReaderSessionFactory builds from the client library cache.
 * It covers the sample book's landing page and outline, the status of books Patchouli cannot read,
 * and how remembered reading state is restored and trimmed. WikiReaderMemoryStore is global, so
 * each test clears it first; otherwise the state from one test would carry into the next. The GUI
 * steps find a label in the last drawn frame and click just inside it.
 */
package com.renrevik.nomorebook.client.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNodeKind;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;
import vazkii.patchouli.common.book.BookRegistry;

class WikiReaderSessionsTest {
    @BeforeEach
    void forgetEarlierReading() {
        WikiReaderMemoryStore.global().clear();
    }

    @Test
    void sampleBookOpensReadyOnItsLandingPageWithItsWholeOutline() {
        Game game = Game.start(Game.DEFAULT_BOOKS);
        game.run("givebook sample:guide");
        game.run("key 75");

        String frame = game.render();
        // The frame quotes each drawn string, so this looks for the exact label "Ready".
        assertTrue(frame.contains("\"Ready\""), frame);
        assertTrue(frame.contains("\"Welcome to the Sample Guide.\""), frame);

        WikiReaderState state = build().state();
        assertEquals("landing", state.currentBodyNodeId());
        assertEquals(List.of(
                new PatchouliBodyNode(PatchouliBodyNodeKind.TITLE, "Sample Guide"),
                new PatchouliBodyNode(PatchouliBodyNodeKind.PARAGRAPH, "Welcome to the Sample Guide."),
                new PatchouliBodyNode(PatchouliBodyNodeKind.PARAGRAPH, "It holds one page of every kind the Wiki Reader shows.")),
                state.currentBody());
        // In the outline string, bookmarks and landing come ahead of the categories, and
        // sample:machines is nested under sample:advanced.
        assertEquals("__bookmarks__ landing/LANDING sample:basics/CATEGORY(sample:basics/first_steps sample:basics/tools"
                + " sample:basics/creatures) sample:advanced/CATEGORY(sample:machines/CATEGORY(sample:machines/tower)"
                + " sample:advanced/more)", outline(state.currentBook().outline()));
    }

    @Test
    void booksPatchouliCannotReadShowTheirStatusAndTheReaderOpensOnTheLastBookRead(@TempDir Path books) throws IOException {
        // "broken" files its entry under a category it lacks, while "gone" and "notes" file theirs
        // under their own "main".
        writeBook(books, "broken", "extra:nowhere");
        writeBook(books, "gone", "extra:main");
        writeBook(books, "notes", "extra:main");
        Game game = Game.start(books);
        game.run("givebook extra:broken");
        game.run("givebook extra:gone");
        game.run("givebook extra:notes");
        // The book is removed after it was given, so it stays in the library but Patchouli no
        // longer knows it, which yields RESOURCE_MISSING.
        BookRegistry.INSTANCE.books.remove(new ResourceLocation("extra", "gone"));

        assertEquals(List.of(WikiReaderSessionStatus.CONTENT_ERRORED, WikiReaderSessionStatus.RESOURCE_MISSING,
                WikiReaderSessionStatus.READY), build().bookSessions().stream().map(WikiReaderBookSession::status).toList());
        assertEquals(List.of("The content of book extra:broken failed to load.", "The resources for book extra:gone are missing."),
                build().bookSessions().subList(0, 2).stream().map(session -> session.state().currentBody().get(0).text()).toList());

        game.run("key 75");
        // With nothing remembered, the reader opens on the first ready book, which is the third of
        // three.
        assertTrue(game.render().contains("\"3/3\""), "nothing read yet: the first ready book is shown");
        // Stepping back shows gone's unavailable page and then broken's page; after the close and
        // reopen the reader lands on broken, the book read last.
        click(game, "<");
        String frame = game.render();
        assertTrue(frame.contains("\"Book unavailable\"") && frame.contains("\"Patchouli has not loaded book extra:gone.\""), frame);
        click(game, "<");
        game.run("key 256");
        game.run("key 75");
        frame = game.render();
        assertTrue(frame.contains("\"Content error\"") && frame.contains("\"Book extra:broken failed to load its contents.\""), frame);
    }

    @Test
    void reopeningTheReaderRestoresPageScrollExpandedCategoriesAndBookmarks() {
        Game game = Game.start(Game.DEFAULT_BOOKS);
        game.run("givebook sample:guide");
        game.run("key 75");
        // Expanding Basics, opening Tools, bookmarking it with "+" and scrolling build up state
        // that must survive closing the reader.
        click(game, "[+] Basics");
        click(game, "Tools");
        click(game, "+");
        game.run("scroll 250 150 -3");
        game.run("key 256");
        assertNull(game.minecraft.f_91080_);
        game.run("key 75");

        WikiReaderState state = build().state();
        assertEquals("sample:basics/tools", state.currentBodyNodeId());
        assertTrue(state.scrollOffset() > 0, "scroll " + state.scrollOffset());
        assertEquals(Set.of("sample:basics"), state.expandedNodeIds());
        assertEquals(List.of("sample:basics/tools"), state.bookmarkedNodeIds());
        // The frame text gives the position, the size and then the string, so the bookmarked page
        // draws "*" at 393,46 with size 6x9.
        assertTrue(game.render().contains("393,46 6x9 \"*\""), "the page shows as bookmarked");
    }

    @Test
    void restoredMemoryKeepsOnlyWhatTheBookStillHasAndOpensThePathToThePage() {
        Game.start(Game.DEFAULT_BOOKS).run("givebook sample:guide");
        WikiReaderBook book = build().state().currentBook();

        // Remembered state names a page, categories and a bookmark the book does not have, mixed
        // with real ones. The missing page falls back to landing with scroll 0, and of the three
        // expanded ids only sample:basics is kept.
        WikiReaderMemoryStore.global().remember(new WikiReaderState(book, "sample:basics/gone", 40,
                Set.of("sample:basics", "sample:basics/tools", "sample:gone"), List.of("sample:gone", "sample:basics/tools")));
        WikiReaderState restored = build().state();
        assertEquals("landing", restored.currentBodyNodeId());
        assertEquals(0, restored.scrollOffset());
        assertEquals(Set.of("sample:basics"), restored.expandedNodeIds());
        assertEquals(List.of("sample:basics/tools"), restored.bookmarkedNodeIds());

        // A valid page keeps its scroll of 40, and the categories on the path to it are expanded
        // even though the remembered set was empty: sample:machines and its parent
        // sample:advanced.
        WikiReaderMemoryStore.global().remember(new WikiReaderState(book, "sample:machines/tower", 40, Set.of()));
        restored = build().state();
        assertEquals("sample:machines/tower", restored.currentBodyNodeId());
        assertEquals(40, restored.scrollOffset());
        assertEquals(Set.of("sample:machines", "sample:advanced"), restored.expandedNodeIds());
    }

    /**
     * Builds fresh sessions from the global cache on each call, so they reflect the memory store
     * and the Patchouli registry at that moment.
     */
    private static WikiReaderSessionResult build() {
        return new WikiReaderSessionFactory(ClientBookLibraryCache.global()).build();
    }

    /** A book with one category "main" and one entry filed under the given category. */
    private static void writeBook(Path books, String name, String entryCategory) throws IOException {
        Path book = Files.createDirectories(books.resolve("extra").resolve(name));
        Files.writeString(book.resolve("book.json"), "{\"name\": \"" + name + "\", \"landing_text\": \"Hello.\"}");
        Files.writeString(Files.createDirectories(book.resolve("categories")).resolve("main.json"), "{\"name\": \"Main\"}");
        // The category id is written as given, so "extra:nowhere" names a category that no book
        // defines.
        Files.writeString(Files.createDirectories(book.resolve("entries")).resolve("page.json"), "{\"name\": \"Page\", \"category\": \""
                + entryCategory + "\", \"pages\": [{\"type\": \"patchouli:text\", \"text\": \"Hi.\"}]}");
    }

    /**
     * Clicks one pixel inside the top-left corner of the first text drawn with exactly this label,
     * and fails with an AssertionError if no such text was drawn.
     */
    private static void click(Game game, String label) {
        GuiGraphics.Drawn drawn = game.lastFrame.drawn().stream()
                .filter(candidate -> candidate.kind().equals("text") && label.equals(candidate.text()))
                .findFirst().orElseThrow(() -> new AssertionError(label + " is not drawn"));
        game.run("click " + (drawn.x() + 1) + " " + (drawn.y() + 1));
    }

    /**
     * Flattens the nodes to text: the id, then "/KIND" unless the node is an ENTRY, then the
     * children in parentheses, with siblings separated by spaces.
     */
    private static String outline(List<WikiReaderNode> nodes) {
        return nodes.stream()
                .map(node -> node.nodeId() + (node.kind() == WikiReaderNode.Kind.ENTRY ? "" : "/" + node.kind())
                        + (node.children().isEmpty() ? "" : "(" + outline(node.children()) + ")"))
                .collect(Collectors.joining(" "));
    }
}
