/*
 * Before each test, builds the book rules:cards in a temp directory. It has a Recipes entry with
 * six recipe pages, in a fixed order the tests index into, and an Oddities entry naming an unknown
 * entity. Two recipes with custom types are added to the client level, and the book is opened in
 * the tall window. The tests search for an entry and read item positions, texts and decorations
 * from the last drawn frame.
 */
package com.renrevik.nomorebook.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNodeKind;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How the reader lays out recipe cards, names recipe types and shows ids it cannot find. */
class WikiReaderSectionRulesTest {
    /**
     * The type is registered in the built-in registry under rules:infusion_altar, and the cast is
     * what makes register callable. The card test expects the label "Infusion Altar" for this id.
     */
    private static final RecipeType<?> INFUSION_ALTAR = ((MappedRegistry<RecipeType<?>>) BuiltInRegistries.f_256990_).register(
            new ResourceLocation("rules", "infusion_altar"), new RecipeType<Recipe<?>>() { });

    /**
     * The static directory is shared by all tests. start() overwrites the same files each time,
     * since createDirectories accepts existing directories and writeString truncates.
     */
    @TempDir
    static Path books;
    private WikiReaderSectionPlayer player;

    @BeforeEach
    void start() throws IOException {
        Path book = Files.createDirectories(books.resolve("rules/cards"));
        Files.writeString(book.resolve("book.json"), "{\"name\": \"Rules\"}");
        Files.createDirectories(book.resolve("categories"));
        Files.writeString(book.resolve("categories/all.json"), "{\"name\": \"All\"}");
        Files.createDirectories(book.resolve("entries"));
        // The pages give, in order: vanilla crafting, sample crafting, vanilla smelting, the
        // infusion recipe, the recipe of an unregistered type, and an id nothing defines.
        Files.writeString(book.resolve("entries/recipes.json"), entry("Recipes",
                "{\"type\": \"patchouli:crafting\", \"recipe\": \"minecraft:crafting_table\"}",
                "{\"type\": \"patchouli:crafting\", \"recipe\": \"sample:planks_from_sticks\"}",
                "{\"type\": \"patchouli:smelting\", \"recipe\": \"minecraft:iron_ingot_from_smelting_raw_iron\"}",
                "{\"type\": \"patchouli:crafting\", \"recipe\": \"rules:infused\"}",
                "{\"type\": \"patchouli:crafting\", \"recipe\": \"rules:odd\"}",
                "{\"type\": \"patchouli:crafting\", \"recipe\": \"rules:missing\"}"));
        Files.writeString(book.resolve("entries/oddities.json"), entry("Oddities",
                "{\"type\": \"patchouli:entity\", \"entityId\": \"rules:ghost\"}"));
        player = new WikiReaderSectionPlayer(books);
        // Both rules recipes are added after the world starts and before the book is opened.
        player.game.clientLevel.m_7465_().add(new ResourceLocation("rules", "infused"), recipe(INFUSION_ALTAR, 4));
        // This anonymous type is never registered, so its card has no type name to show.
        player.game.clientLevel.m_7465_().add(new ResourceLocation("rules", "odd"), recipe(new RecipeType<Recipe<?>>() { }, 1));
        player.open("rules:cards");
    }

    @Test
    void ingredientsSitInTheGridTheRecipeShapeGives() {
        player.show("recipes");
        // Items drawn at x 150 or less are dropped, which leaves the body's cards in draw order.
        List<Drawn> items = player.drawn("item").stream().filter(drawn -> drawn.x() > 150).toList();
        // The crafting table's 2x2 of planks fills cells 20 px apart, and the output sits at
        // 80,20. The two sticks take one row, and that output also sits at 80,20. The smelting
        // card puts its output at 70,0 instead.
        assertEquals(List.of("oak_planks 0,0", "oak_planks 20,0", "oak_planks 0,20", "oak_planks 20,20", "crafting_table 80,20"),
                relative(items.subList(0, 5)));
        assertEquals(List.of("stick 0,0", "stick 20,0", "oak_planks 80,20"), relative(items.subList(5, 8)));
        assertEquals(List.of("raw_iron 0,0", "iron_ingot 70,0"), relative(items.subList(8, 10)));
    }

    @Test
    void eachCardNamesItsRecipeType() {
        player.show("recipes");
        List<Drawn> texts = player.drawn("text");
        // A type name is the text drawn one pixel below a "Recipe" label. The six cards give
        // Crafting, Crafting, Smelting, Infusion Altar, then "Recipe" for the unregistered type
        // and for the missing id.
        List<String> types = texts.stream()
                .filter(type -> texts.stream().anyMatch(label -> label.text().equals("Recipe") && label.y() + 1 == type.y()))
                .map(Drawn::text).toList();
        assertEquals(List.of("Crafting", "Crafting", "Smelting", "Infusion Altar", "Recipe", "Recipe"), types);
        // The infusion recipe yields 4 diamonds, and that count is drawn as the output's
        // decoration.
        assertTrue(player.drawn("item_decorations").stream().anyMatch(drawn -> "4".equals(drawn.text())));
    }

    @Test
    void idsNothingAnswersToShowWhatIsMissing() {
        player.show("recipes");
        Drawn unresolved = player.last("This recipe could not be found.");
        // The unresolved id is drawn two texts after the "could not be found" line.
        assertEquals("rules:missing", player.drawn("text").get(player.drawn("text").indexOf(unresolved) + 2).text());

        player.show("oddities");
        // its name, its pill and its description all fall back to the id
        assertEquals(3, player.drawn("text").stream().filter(drawn -> drawn.text().equals("rules:ghost")).count());
        // last() throws when the text is not drawn, so this asserts that the "?" placeholder
        // appears.
        player.last("?");

        // no page hands these over (multiblock pages are drawn by Patchouli, the loader drops ids that do not parse)
        player.openWithLanding("rules:cards", List.of(
                new PatchouliBodyNode(PatchouliBodyNodeKind.MULTIBLOCK, "", List.of("sample:missing")),
                new PatchouliBodyNode(PatchouliBodyNodeKind.IMAGE, "A broken image.", List.of("Not An Id"))));
        // The unknown multiblock id gets the "Preview unavailable" text, a "Structure:" label and
        // its id drawn twice.
        player.first("Preview unavailable");
        player.first("Structure:");
        assertEquals(2, player.drawn("text").stream().filter(drawn -> drawn.text().equals("sample:missing")).count());
        player.first("Image");
        // An image whose id does not parse shows its "Image" label, but no Visualize button and no
        // blit.
        assertTrue(player.drawn("text").stream().noneMatch(drawn -> drawn.text().equals("Visualize")));
        assertTrue(player.drawn("blit").isEmpty());
    }

    /**
     * The category is given without a namespace.
     */
    private static String entry(String name, String... pages) {
        return "{\"name\": \"" + name + "\", \"icon\": \"minecraft:stick\", \"category\": \"all\", \"pages\": ["
                + String.join(", ", pages) + "]}";
    }

    /**
     * Only the result, count diamonds, and the type are overridden.
     */
    private static Recipe<Container> recipe(RecipeType<?> type, int count) {
        return new Recipe<>() {
            @Override
            public ItemStack m_8043_(RegistryAccess registryAccess) {
                return new ItemStack(BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation("minecraft", "diamond")).orElseThrow(), count);
            }

            @Override
            public RecipeType<?> m_6671_() {
                return type;
            }
        };
    }

    /** Each item as "path dx,dy" from the first one. */
    private static List<String> relative(List<Drawn> items) {
        // The greedy regex strips everything up to the last colon. Offsets are measured from the
        // first item of the list passed in.
        return items.stream().map(drawn -> drawn.item().toString().replaceAll(".*:", "") + " "
                + (drawn.x() - items.get(0).x()) + "," + (drawn.y() - items.get(0).y())).toList();
    }
}
