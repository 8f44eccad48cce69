/*
 * Runs the default sample guide in the tall window and checks the sections that react to the
 * player. These are links to entries or web addresses, item tooltips, a multiblock's Visualize
 * button, relation pills, and a page only Patchouli can draw, embedded with the mouse mapped into
 * page space. Each test starts a fresh game, and currentNode reads the open page from the global
 * memory store.
 */
package com.renrevik.nomorebook.client.screen;

import static com.renrevik.nomorebook.client.screen.WikiReaderSectionPlayer.currentNode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.Window;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNodeKind;
import com.renrevik.nomorebook.client.patchouli.PatchouliEmbeddedRenderBridge;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

import vazkii.patchouli.client.book.BookContents;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.BookPage;
import vazkii.patchouli.client.book.gui.GuiBookEntry;
import vazkii.patchouli.client.handler.MultiblockVisualizationHandler;
import vazkii.patchouli.common.book.BookRegistry;
import vazkii.patchouli.common.multiblock.MultiblockRegistry;

/** The sections of the sample book that answer the player, in the reader the K key opens. */
class WikiReaderSectionTest {
    private static final String GUIDE = "sample:guide";
    private WikiReaderSectionPlayer player;

    @BeforeEach
    void startGame() {
        player = new WikiReaderSectionPlayer(Game.DEFAULT_BOOKS);
    }

    @Test
    void aLinkOpensItsEntryOrHandsItsAddressToThePlatform() {
        // OPENED_URIS is static, so it is cleared first to keep other tests' opens out of the
        // check.
        Util.OPENED_URIS.clear();
        player.open(GUIDE).show("first steps");
        // last() picks the body's copy of "Tools", because the outline draws the same label
        // earlier.
        player.click(player.last("Tools"));
        assertEquals("sample:basics/tools", currentNode(GUIDE));

        player.show("first steps");
        player.click(player.last("Online guide"));
        assertEquals(List.of(URI.create("https://example.org/sample-guide")), Util.OPENED_URIS);
        // Following a web link leaves the reader on the same page and keeps it the screen.
        assertEquals("sample:basics/first_steps", currentNode(GUIDE));
        assertInstanceOf(WikiReaderScreen.class, player.game.minecraft.f_91080_);
    }

    @Test
    void aHoveredItemShowsItsTooltipOverItsSlot() {
        player.open(GUIDE).show("tools");
        Drawn diamond = player.drawn("item").stream()
                .filter(drawn -> drawn.item().toString().equals("1 minecraft:diamond")).findFirst().orElseThrow();

        // Adding 8 to the slot's corner puts the pointer in the middle of the 16 px item.
        List<Drawn> frame = player.hover(diamond.x() + 8, diamond.y() + 8);
        assertTrue(frame.stream().anyMatch(drawn -> drawn.kind().equals("item_decorations")
                && drawn.x() == diamond.x() && drawn.y() == diamond.y() && drawn.item().toString().equals("1 minecraft:diamond")));
        // The tooltip is drawn last in the frame, so it sits over the slot.
        assertEquals(List.of("Diamond"), frame.get(frame.size() - 1).tooltip());
        // Hovering 8 px up and left of the slot draws no tooltip.
        assertFalse(player.hover(diamond.x() - 8, diamond.y() - 8).stream().anyMatch(drawn -> drawn.kind().equals("item_tooltip")));
    }

    /**
     * No Patchouli page becomes a multiblock section (entry pages always carry their index, and a
     * multiblock page with an index is drawn by Patchouli), so the reader is fed the section the
     * content source would make for an unindexed multiblock page.
     */
    @Test
    void visualizeHandsTheMultiblockToPatchouliAndClosesTheReader() {
        // The handler's flag is static, so it is cleared before the click is checked.
        MultiblockVisualizationHandler.hasMultiblock = false;
        player.openWithLanding(GUIDE, List.of(
                new PatchouliBodyNode(PatchouliBodyNodeKind.MULTIBLOCK, "A tower.", List.of("sample:tower"))));
        player.first("3x5x3");
        player.first("Preview: 3 x 5 x 3");
        player.first("A tower.");
        assertEquals(9, player.drawn("outline").stream().filter(drawn -> drawn.width() == 5 && drawn.height() == 5).count());

        player.click(player.first("Visualize"));
        assertTrue(MultiblockVisualizationHandler.hasMultiblock);
        // The handler receives the registry's own multiblock instance, not a copy.
        assertSame(MultiblockRegistry.MULTIBLOCKS.get(new ResourceLocation("sample", "tower")), MultiblockVisualizationHandler.multiblock);
        assertEquals("sample:tower", MultiblockVisualizationHandler.name.getString());
        // Visualize closed the reader, and nothing replaced it.
        assertNull(player.game.minecraft.f_91080_);
    }

    @Test
    void aRelationPillOpensItsEntryAndAQuestShowsItsTrigger() {
        player.open(GUIDE).show("more reading");
        // A quest section shows its trigger id as text.
        player.first("Trigger: sample:read_first_steps");
        player.click(player.last("Tools"));
        assertEquals("sample:basics/tools", currentNode(GUIDE));
    }

    @Test
    void aPageOnlyPatchouliDrawsIsEmbeddedAsItsSpreadAndTakesClicks() {
        // Patchouli's own contents for sample:guide are edited in place, so the reader meets the
        // recording page when it opens. This has to happen before player.open.
        BookContents contents = BookRegistry.INSTANCE.books.get(new ResourceLocation("sample", "guide")).getContents();
        ResourceLocation more = new ResourceLocation("sample", "advanced/more");
        List<BookPage> pages = new ArrayList<>(contents.entries.get(more).getPages());
        RecordingPage foreign = new RecordingPage();
        // Index 3 is the fourth page of More Reading. With two pages to a spread it falls in
        // spread 1 (3 / 2), which is checked below.
        pages.set(3, foreign);
        contents.entries.put(more, new BookEntry(more, "More Reading", 0, pages));
        player.open(GUIDE).show("more reading");

        assertEquals(more, foreign.shownIn.getEntry().getId());
        assertEquals(1, foreign.shownIn.getSpread());
        // During render all three suppression flags are on, and they are off again once drawing
        // ends.
        assertTrue(foreign.insideBridgeScopes);
        assertFalse(PatchouliEmbeddedRenderBridge.suppressBackground());

        // The pose matrix is read row-major: element 0 is the scale, and elements 3 and 7 are the
        // x and y translation. The screen point of page point 10,10 is the translation plus 10
        // times the scale.
        float scale = foreign.pose[0];
        int x = Math.round(foreign.pose[3] + 10 * scale);
        int y = Math.round(foreign.pose[7] + 10 * scale);
        List<Drawn> frame = player.hover(x, y);
        // A tolerance of 1 allows for rounding when screen coordinates are mapped back into page
        // space.
        assertEquals(10, foreign.mouseX, 1);
        assertEquals(10, foreign.mouseY, 1);
        // Page point 10,10 lies in the page's 20 by 20 tooltip square, so the diamond tooltip is
        // drawn last.
        assertEquals(List.of("Diamond"), frame.get(frame.size() - 1).tooltip());

        player.game.run("click " + x + " " + y);
        assertEquals(10, foreign.clickX, 1);
        assertEquals(10, foreign.clickY, 1);

        // scrolled up past the body's top, the spread's hidden part takes no click
        player.game.minecraft.setWindow(new Window(427, 240));
        player.game.run("key 256");
        player.game.run("key 75");
        player.game.run("scroll 300 150 -100");
        foreign.clickY = -1;
        // y 90 is above the body's top, where the scrolled spread would lie if it were not
        // clipped. The click must not reach the page, so the -1 sentinel stays.
        player.game.run("click " + x + " 90");
        assertEquals(-1, foreign.clickY);
    }

    /** Stands in for a page of another mod: remembers how it was drawn and clicked. */
    private static final class RecordingPage extends BookPage {
        GuiBookEntry shownIn;
        boolean insideBridgeScopes;
        float[] pose;
        int mouseX;
        int mouseY;
        /**
         * -1 marks that no click has reached the page.
         */
        double clickX = -1;
        double clickY = -1;

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            shownIn = parent;
            // All three suppression flags must be on at once for this to record true.
            insideBridgeScopes = PatchouliEmbeddedRenderBridge.suppressBackground()
                    && PatchouliEmbeddedRenderBridge.suppressPageFiller()
                    && PatchouliEmbeddedRenderBridge.suppressBackgroundElements();
            pose = graphics.m_280168_().matrix();
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            // Only the 20 by 20 square at the page origin sets a tooltip.
            if (mouseX >= 0 && mouseY >= 0 && mouseX < 20 && mouseY < 20) {
                parent.setTooltipStack(new ItemStack(BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation("minecraft", "diamond")).orElseThrow()));
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
            clickX = mouseX;
            clickY = mouseY;
            // Returning true reports the click as handled.
            return true;
        }
    }
}
