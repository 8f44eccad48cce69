package com.renrevik.nomorebook.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/**
 * Each job as a player does it: K opens the reader on the 427x240 window, then clicks on what the
 * last frame drew, wheel, typed text and keys. Every test has books of its own, because the reader
 * remembers each book's page for the whole client session.
 */
class WikiReaderNavigationTest {
    /** Header above this y, outline and body below it. */
    private static final int PANELS_TOP = 102;
    /** The page field, right of the search field. */
    private static final String PAGE_FIELD = "click 345 48";

    /**
     * The directory is static, so it is shared by every test in the class, and books written by
     * one test stay on disk for the next.
     */
    @TempDir
    static Path books;

    @Test
    void outlineClicksOpenPagesAndOpenOrCloseCategories() throws IOException {
        Game game = open("outline");
        // A closed category is drawn as "[+] Name" and an open one as "[-] Name", and clicking the
        // label toggles it.
        click(game, "[+] Beta");
        click(game, "[+] Inner");
        assertTrue(has(game, "Deep Note"));
        // Closing Beta hides its nested category and that category's entry.
        click(game, "[-] Beta");
        assertFalse(has(game, "Deep Note") || has(game, "[-] Inner"));
        click(game, "[+] Beta");
        assertTrue(has(game, "[+] Inner"), "closing Beta closed Inner too");
        click(game, "[+] Inner");
        click(game, "Deep Note");
        assertTrue(has(game, "Found deep inside."));
    }

    @Test
    void autoCollapseToggleDecidesWhetherRootsCloseAndTheWheelScrollsTheOutline() throws IOException {
        // Auto-collapse starts on, so opening Beta closes Alpha again. The button label reads
        // "Collapse: On" until it is clicked.
        Game game = open("collapse");
        click(game, "[+] Alpha");
        click(game, "[+] Beta");
        assertTrue(has(game, "[+] Alpha"));
        // Turning auto-collapse off lets both roots stay open at once, which pushes Inner below
        // the outline's visible area.
        click(game, "Collapse: On");
        click(game, "[+] Alpha");
        assertTrue(has(game, "[-] Alpha") && has(game, "[-] Beta"));
        assertFalse(has(game, "[+] Inner"), "below the outline's bottom");
        // One wheel notch down, with the pointer at x 50 over the outline, scrolls the outline and
        // not the body.
        game.run("scroll 50 150 -1");
        assertTrue(has(game, "[+] Inner"));
        // After that notch the Bookmarks text is no longer drawn in the header or the panels.
        assertFalse(has(game, "Bookmarks"));
    }

    @Test
    void bodyScrollsByWheelTrackClickAndThumbDragToTheEndOfALongPage() throws IOException {
        // images with no text of their own are captioned with their id
        write(books.resolve("nav/body/entries/gallery.json"), "{\"name\": \"Gallery\", \"category\": \"nav:alpha\", \"sortnum\": 2, \"pages\": ["
                + "{\"type\": \"patchouli:image\", \"images\": [\"nav:a.png\"]}, ".repeat(4) + "{\"type\": \"patchouli:text\", \"text\": \"The end.\"}]}");
        // The body's first text line sits at y 112, and lines of the long walk are 18 px apart,
        // since the $(br2) joins add spacing.
        Game game = open("body");
        click(game, "[+] Alpha");
        click(game, "Long Walk");
        assertEquals(130, y(game, "Line 2 of a long walk."));
        game.run("scroll 300 150 -1");
        // One wheel notch moves the body by 16 px: 130 - 16 = 114.
        assertEquals(114, y(game, "Line 2 of a long walk."));
        game.run("click 397 215"); // the scrollbar track's lower end
        int last = y(game, "Line 30 of a long walk.");
        // The visible body runs from y 112 to 218, and a text line is 9 px tall.
        assertTrue(last >= 112 && last + 9 <= 218, "the last line is inside the body: " + last);
        // the thumb (28 of the track's 106 px) dragged up by half its travel: half of the page's 444 px
        game.run("drag 397 200 397 161");
        assertEquals(112 + 13 * 18 - 222, y(game, "Line 14 of a long walk."));

        click(game, "Gallery");
        // A hundred notches overshoot the end. The check shows that the four captioned images add
        // enough height to be scrolled past, and that scrolling stops with the last text still
        // inside the body.
        game.run("scroll 300 150 -100");
        int end = y(game, "The end.");
        assertTrue(end >= 112 && end + 9 <= 218, "the gallery's end is inside the body: " + end);
    }

    @Test
    void searchOpensTheFirstMatchByLabelOrTransliterationAndEscapeLeavesTheField() throws IOException {
        Game game = open("search");
        // clickHeader is used because the search placeholder is drawn above PANELS_TOP.
        clickHeader(game, "Search...");
        game.run("type walk");
        // The typed query is drawn in the field before Enter opens the first match.
        assertTrue(has(game, "walk"));
        game.run("key 257");
        assertTrue(has(game, "Line 1 of a long walk."));
        clickHeader(game, "Search...");
        // The transliteration "tiejian" finds the entry labelled 铁剑.
        game.run("type tiejian");
        game.run("key 257");
        assertTrue(has(game, "A plain iron sword."));
        clickHeader(game, "Search...");
        game.run("type deep");
        // Escape leaves the field and drops "deep". The Enter that follows searches nothing, so 铁剑
        // stays open and the placeholder is drawn again.
        game.run("key 256");
        game.run("key 257");
        assertTrue(has(game, "Search...") && has(game, "A plain iron sword."));
        // The reader is still the screen after Escape, so that key only left the field.
        assertInstanceOf(WikiReaderScreen.class, game.minecraft.f_91080_);
    }

    @Test
    void pageFieldOpensTheTypedPageAndIgnoresOtherCharactersAndPagesPastTheLast() throws IOException {
        Game game = open("pages");
        game.run(PAGE_FIELD);
        // The x is not taken, so the field holds 4 and Enter opens the fourth page, Long Walk.
        game.run("type 4x");
        game.run("key 257");
        assertTrue(has(game, "Line 1 of a long walk."));
        game.run(PAGE_FIELD);
        game.run("type 6"); // the book has five pages: Bookmarks, Overview, 铁剑, Long Walk, Deep Note
        game.run("key 257");
        // Page 6 is past the last page, so Long Walk stays open and the field shows its number, 4.
        assertTrue(has(game, "Line 1 of a long walk.") && has(game, "4"));
    }

    @Test
    void headerArrowsSwitchBooksWrappingAroundAndEachKeepsItsPageAndScroll() throws IOException {
        // Two books give a "1/2" counter, and each book keeps its own page and scroll offset.
        Game game = open("switch_a", "switch_b");
        assertTrue(has(game, "1/2") && has(game, "Book switch_a"));
        click(game, "[+] Alpha");
        click(game, "Long Walk");
        game.run("scroll 300 150 -1");
        // The arrow has to be clicked in the header because the outline could draw the same
        // character.
        clickHeader(game, ">");
        assertTrue(has(game, "2/2") && has(game, "Start of switch_b."));
        click(game, "[+] Alpha");
        click(game, "铁剑");
        // From the last book, ">" wraps round to the first.
        clickHeader(game, ">");
        assertTrue(has(game, "1/2"));
        // The first book comes back on Long Walk, still scrolled by one notch: 130 - 16 = 114.
        assertEquals(114, y(game, "Line 2 of a long walk."));
        // From the first book, "<" wraps round to the last.
        clickHeader(game, "<");
        assertTrue(has(game, "2/2") && has(game, "A plain iron sword."));
    }

    @Test
    void bookmarkToggleAddsAChipAndABookmarksPageLinkThatOpenThePage() throws IOException {
        Game game = open("marks");
        click(game, "[+] Alpha");
        click(game, "Long Walk");
        // "+" bookmarks the current page and adds a header chip labelled with the page's name.
        clickHeader(game, "+");
        click(game, "Overview");
        clickHeader(game, "Long Walk"); // the chip
        assertTrue(has(game, "Line 1 of a long walk."));
        click(game, "Bookmarks");
        // The Bookmarks page lists each mark with its page number, and Long Walk is page 4.
        click(game, "Long Walk (page 4)");
        assertTrue(has(game, "Line 1 of a long walk."));
        // On a bookmarked page the toggle reads "*", and clicking it removes the mark.
        clickHeader(game, "*");
        assertTrue(find(game, "+", true).isPresent());
        assertTrue(find(game, "Bookmarks", true).isEmpty(), "no chips left");
    }

    /** Writes the books nav:NAME, starts a new world with them, gives them to the player and presses K. */
    private static Game open(String... names) throws IOException {
        // Each book gets the same layout. Alpha holds 铁剑 and Long Walk. Beta holds Inner, which
        // holds Deep Note. Long Walk has 30 lines.
        for (String name : names) {
            Path book = books.resolve("nav").resolve(name);
            write(book.resolve("book.json"), "{\"name\": \"Book %s\", \"landing_text\": \"Start of %s.\"}".formatted(name, name));
            write(book.resolve("categories/alpha.json"), "{\"name\": \"Alpha\", \"sortnum\": 0}");
            write(book.resolve("categories/beta.json"), "{\"name\": \"Beta\", \"sortnum\": 1}");
            write(book.resolve("categories/inner.json"), "{\"name\": \"Inner\", \"parent\": \"nav:beta\"}");
            write(book.resolve("entries/sword.json"), entry("铁剑", "alpha", 0, "A plain iron sword."));
            write(book.resolve("entries/walk.json"), entry("Long Walk", "alpha", 1, IntStream.rangeClosed(1, 30)
                    .mapToObj(line -> "Line " + line + " of a long walk.").collect(Collectors.joining("$(br2)"))));
            write(book.resolve("entries/deep.json"), entry("Deep Note", "inner", 0, "Found deep inside."));
        }
        // Every book has to be on disk before the world starts, because the game is started from
        // this directory.
        Game game = Game.start(books);
        for (String name : names) {
            game.run("givebook nav:" + name);
        }
        // K is pressed once, after all the books have been given.
        game.run("key 75");
        return game;
    }

    private static String entry(String name, String category, int sortnum, String text) {
        // The arguments go into the JSON as they are, with no escaping, so they must hold no quote
        // or backslash.
        return "{\"name\": \"%s\", \"category\": \"nav:%s\", \"sortnum\": %d, \"pages\": [{\"type\": \"patchouli:text\", \"text\": \"%s\"}]}"
                .formatted(name, category, sortnum, text);
    }

    private static void write(Path file, String json) throws IOException {
        // Creating the parent directories first lets nested paths such as entries/ or categories/
        // be written on the first call.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private static void click(Game game, String text) {
        clickOn(game, text, false);
    }

    private static void clickHeader(Game game, String text) {
        clickOn(game, text, true);
    }

    private static void clickOn(Game game, String text, boolean header) {
        GuiGraphics.Drawn drawn = find(game, text, header).orElseThrow(() -> new AssertionError(text + " is not drawn"));
        // The click lands one pixel inside the text's top-left corner, which is enough to hit its
        // row or button.
        game.run("click " + (drawn.x() + 1) + " " + (drawn.y() + 1));
    }

    /** The first text drawn in the last frame with this content, in the header or in the panels below it. */
    private static Optional<GuiGraphics.Drawn> find(Game game, String text, boolean header) {
        // Only the first match in draw order is returned, and a text counts as header text only
        // when its y is above PANELS_TOP.
        return game.lastFrame.drawn().stream()
                .filter(drawn -> drawn.kind().equals("text") && text.equals(drawn.text()) && (drawn.y() < PANELS_TOP) == header)
                .findFirst();
    }

    private static boolean has(Game game, String text) {
        // A text is found whether it is drawn in the header or in the panels.
        return find(game, text, true).isPresent() || find(game, text, false).isPresent();
    }

    private static int y(Game game, String text) {
        // A text that is not drawn in the panels gives -1, so a y assertion fails with a value
        // rather than an exception.
        return find(game, text, false).map(GuiGraphics.Drawn::y).orElse(-1);
    }
}
