/*
 * Checks the body node kind the reader assigns to each page of the sample book, and how a template
 * page is read from its components. The kinds helper turns each node into "pageIndex KIND text
 * [payload]", so the lists show which page each node came from. The template test adds an entry to
 * the loaded sample book's Patchouli contents and to its basics category before it builds
 * sessions, so the factory reads that entry like any other.
 */
package com.renrevik.nomorebook.client.patchouli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;
import com.renrevik.nomorebook.client.library.WikiReaderBook;
import com.renrevik.nomorebook.client.library.WikiReaderSessionFactory;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Game;
import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.client.book.BookContents;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.page.PageTemplate;
import vazkii.patchouli.client.book.template.BookTemplate;
import vazkii.patchouli.client.book.template.component.ComponentCustom;
import vazkii.patchouli.client.book.template.component.ComponentHeader;
import vazkii.patchouli.client.book.template.component.ComponentItemStack;
import vazkii.patchouli.client.book.template.component.ComponentText;
import vazkii.patchouli.common.book.BookRegistry;

class PageKindsTest {
    @Test
    void everyPageKindOfTheSampleBookReadsAsItsKind() {
        WikiReaderBook book = sampleBook();

        // page 0 of first_steps (paragraphs, bullet list) is EntryTextMarkupTest's
        assertEquals(List.of(
                "1 TITLE The Map []", "1 IMAGE A map of the land. [sample:textures/gui/map.png]", "1 PARAGRAPH A map of the land. []",
                "2 LINK Tools [sample:basics/tools]", "3 LINK Online guide [https://example.org/sample-guide]"),
                kinds(book, "sample:basics/first_steps").subList(3, 8));
        // Each recipe node takes its text from the page and uses the recipe id as its payload;
        // page 0 of tools yields both a title and an item node.
        assertEquals(List.of(
                "0 TITLE Diamond []", "0 ITEM A shiny gem. [minecraft:diamond]",
                "1 RECIPE Four planks make a table. [minecraft:crafting_table]",
                "2 RECIPE Two sticks in any order. [sample:planks_from_sticks]",
                "3 RECIPE Smelt raw iron. [minecraft:iron_ingot_from_smelting_raw_iron]"),
                kinds(book, "sample:basics/tools"));
        // The entity node appends "Name: " and the entity's name to the page text.
        assertEquals(List.of("0 TITLE Pig []", "0 ENTITY A friendly pig. Name: Pig [minecraft:pig]"),
                kinds(book, "sample:basics/creatures"));
        // a multiblock page with a page index is drawn by Patchouli (see PatchouliRuntimeBookContentSource)
        assertEquals(List.of("0 NATIVE_PAGE  []", "1 PARAGRAPH Build it anywhere. []"), kinds(book, "sample:machines/tower"));
        // page 2 is empty; page 3 is another mod's page type
        assertEquals(List.of(
                "0 TITLE See Also []", "0 RELATIONS Entries close to this one. [sample:basics/first_steps, sample:basics/tools]",
                "1 TITLE Your Task []", "1 QUEST Read the first steps. [sample:read_first_steps]", "3 NATIVE_PAGE  []"),
                kinds(book, "sample:advanced/more"));
    }

    @Test
    void templatePageReadsItsComponentsTopToBottomAndOneWithAnUnreadableComponentIsNative() {
        Game.start(Game.DEFAULT_BOOKS).run("givebook sample:guide");
        // The components are listed as item, text, header, but the item is placed at y 40 and the
        // text at y 20 while the header keeps its default. The expected order header, text, item
        // shows that components are read by y, not by list position.
        ComponentItemStack item = new ComponentItemStack(new ItemStack(
                BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation("minecraft", "diamond")).orElseThrow()));
        item.y = 40;
        ComponentText text = new ComponentText(Component.m_237113_("Heavy and hard."));
        text.y = 20;
        ComponentHeader header = new ComponentHeader(Component.m_237113_("Anvil"));
        PageTemplate readable = new PageTemplate(new BookTemplate(List.of(item, text, header), null));
        // A custom component with no instance cannot be read, and that turns the whole page into
        // one NATIVE_PAGE node even though its header is readable.
        PageTemplate unreadable = new PageTemplate(new BookTemplate(List.of(header, new ComponentCustom("sample.Gauge", null)), null));
        // A custom component with an instance is read through its title and text fields, which
        // gives TITLE and PARAGRAPH.
        PageTemplate custom = new PageTemplate(new BookTemplate(List.of(new ComponentCustom("sample.Gauge", new Gauge())), null));
        BookContents contents = BookRegistry.INSTANCE.books.get(new ResourceLocation("sample", "guide")).getContents();
        BookEntry entry = new BookEntry(new ResourceLocation("sample", "basics/anvil"), "Anvil", 3, List.of(readable, unreadable, custom));
        contents.entries.put(entry.getId(), entry);
        contents.categories.get(new ResourceLocation("sample", "basics")).addEntry(entry);

        assertEquals(List.of("0 TITLE Anvil []", "0 PARAGRAPH Heavy and hard. []", "0 ITEM  [minecraft:diamond]", "1 NATIVE_PAGE  []",
                        "2 TITLE Gauge []", "2 PARAGRAPH Shows the pressure. []"),
                kinds(new WikiReaderSessionFactory(ClientBookLibraryCache.global()).build().state().currentBook(), "sample:basics/anvil"));
    }

    /** Another mod's custom component: the reader reads its fields by name. */
    private static final class Gauge implements ICustomComponent {
        String title = "Gauge";
        String text = "Shows the pressure.";
    }

    /**
     * Starts a new game on each call, gives the sample book, and returns the current book from
     * freshly built sessions.
     */
    private static WikiReaderBook sampleBook() {
        Game.start(Game.DEFAULT_BOOKS).run("givebook sample:guide");
        return new WikiReaderSessionFactory(ClientBookLibraryCache.global()).build().state().currentBook();
    }

    /**
     * Renders each node as "pageIndex KIND text payload", so an empty text shows up as two spaces.
     */
    private static List<String> kinds(WikiReaderBook book, String entryId) {
        return book.body(entryId).stream()
                .map(node -> node.pageIndex() + " " + node.kind() + " " + node.text() + " " + node.payload())
                .toList();
    }
}
