// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.book.BookRegistry: only what NoMoreBook calls (see README,
// stubs/), plus the host-side book loader.
package vazkii.patchouli.common.book;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.client.book.BookCategory;
import vazkii.patchouli.client.book.BookContents;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.BookPage;
import vazkii.patchouli.client.book.page.PageEmpty;
import vazkii.patchouli.client.book.page.PageImage;
import vazkii.patchouli.client.book.page.PageLink;
import vazkii.patchouli.client.book.page.PageMultiblock;
import vazkii.patchouli.client.book.page.PageText;
import vazkii.patchouli.client.book.page.PageUnknown;
import vazkii.patchouli.common.multiblock.SerializedMultiblock;
import vazkii.patchouli.common.util.JsonVariable;

public class BookRegistry {
    public static final BookRegistry INSTANCE = new BookRegistry();

    private static final Logger LOGGER = LoggerFactory.getLogger("patchouli");

    /** Every loaded book under its id. */
    public final Map<ResourceLocation, Book> books = new LinkedHashMap<>();

    /**
     * Host side: loads every {@code <namespace>/<book>/book.json} under {@code folder} into {@link #books} (replacing a
     * book of the same id). The book's contents come from {@code categories/**.json} and {@code entries/**.json} beside
     * book.json (or under an {@code en_us} folder there, Patchouli's own layout). A category or entry that fails to
     * load is left out and marks the contents errored; a book.json that fails to load skips the book.
     */
    public void loadBooks(Path folder) {
        if (!Files.isDirectory(folder)) {
            return;
        }
        for (Path namespaceDir : sortedChildren(folder)) {
            if (!Files.isDirectory(namespaceDir)) {
                continue;
            }
            String namespace = namespaceDir.getFileName().toString();
            for (Path bookDir : sortedChildren(namespaceDir)) {
                if (Files.isRegularFile(bookDir.resolve("book.json"))) {
                    loadBook(namespace, bookDir);
                }
            }
        }
    }

    private void loadBook(String namespace, Path bookDir) {
        ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + bookDir.getFileName());
        if (id == null) {
            LOGGER.error("Invalid book id {}:{}", namespace, bookDir.getFileName());
            return;
        }
        Book book;
        try {
            JsonObject json = readObject(bookDir.resolve("book.json"));
            String name = requiredString(json, "name");
            String landingText = optionalString(json, "landing_text");
            book = new Book(id, name, landingText == null ? "" : landingText,
                    optionalLocation(json, "book_texture"), optionalLocation(json, "custom_book_item"));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Failed to load book {}", id, e);
            return;
        }
        // Only an en_us folder, or else the book folder itself, is read, so the player's language
        // is ignored; Patchouli itself reads the current language's folder and falls back to
        // en_us.
        Path contentDir = Files.isDirectory(bookDir.resolve("en_us")) ? bookDir.resolve("en_us") : bookDir;
        loadContents(book, namespace, contentDir);
        books.put(id, book);
    }

    private static void loadContents(Book book, String namespace, Path contentDir) {
        BookContents contents = book.getContents();
        Path categoriesDir = contentDir.resolve("categories");
        for (Path file : jsonFiles(categoriesDir)) {
            try {
                ResourceLocation id = contentId(namespace, categoriesDir, file);
                JsonObject json = readObject(file);
                contents.categories.put(id, new BookCategory(id, requiredString(json, "name"), optionalInt(json, "sortnum"),
                        optionalReference(namespace, json, "parent")));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Failed to load category {} of book {}", file, book.id, e);
                contents.setErrored(true);
            }
        }
        linkParents(book, contents);

        Path entriesDir = contentDir.resolve("entries");
        for (Path file : jsonFiles(entriesDir)) {
            try {
                ResourceLocation id = contentId(namespace, entriesDir, file);
                JsonObject json = readObject(file);
                ResourceLocation categoryId = optionalReference(namespace, json, "category");
                BookCategory category = categoryId == null ? null : contents.categories.get(categoryId);
                if (category == null) {
                    throw new JsonParseException("Entry " + id + " names no known category (" + categoryId + ")");
                }
                List<BookPage> pages = new ArrayList<>();
                JsonElement pagesJson = json.get("pages");
                if (pagesJson != null && !pagesJson.isJsonNull()) {
                    for (JsonElement pageJson : pagesJson.getAsJsonArray()) {
                        pages.add(buildPage(pageJson.getAsJsonObject()));
                    }
                }
                BookEntry entry = new BookEntry(id, requiredString(json, "name"), optionalInt(json, "sortnum"), pages);
                contents.entries.put(id, entry);
                category.addEntry(entry);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Failed to load entry {} of book {}", file, book.id, e);
                contents.setErrored(true);
            }
        }
    }

    /** Links each category to its parent; an unknown parent or a parent cycle errors the contents and is cut. */
    private static void linkParents(Book book, BookContents contents) {
        for (BookCategory category : contents.categories.values()) {
            ResourceLocation parentId = category.getParentId();
            if (parentId == null) {
                continue;
            }
            BookCategory parent = contents.categories.get(parentId);
            if (parent == null) {
                LOGGER.error("Category {} of book {} has an unknown parent {}", category.getId(), book.id, parentId);
                contents.setErrored(true);
                continue;
            }
            Set<BookCategory> seen = new HashSet<>();
            seen.add(category);
            BookCategory ancestor = parent;
            while (ancestor != null && seen.add(ancestor)) {
                ancestor = ancestor.getParentCategory();
            }
            if (ancestor != null) {
                LOGGER.error("Category {} of book {} is its own ancestor", category.getId(), book.id);
                contents.setErrored(true);
                continue;
            }
            category.setParentCategory(parent);
        }
    }

    /** One page from its JSON by {@code type} ("patchouli:" optional); the JSON is kept as the page's sourceObject. */
    private static BookPage buildPage(JsonObject json) {
        String type = optionalString(json, "type");
        if (type != null && type.startsWith("patchouli:")) {
            type = type.substring("patchouli:".length());
        }
        IVariable text = optionalVariable(json, "text");
        // Only text, image, link, multiblock and empty pages are built, and every other type
        // becomes PageUnknown, unlike Patchouli, which also builds its other page types such as
        // crafting, spotlight and entity, as well as template pages.
        BookPage page = switch (type == null ? "" : type) {
            case "text" -> new PageText(text, optionalString(json, "title"));
            case "image" -> new PageImage(text, optionalString(json, "title"), optionalLocations(json, "images"));
            case "link" -> new PageLink(text, optionalString(json, "title"), optionalString(json, "url"),
                    optionalVariable(json, "link_text"));
            case "multiblock" -> new PageMultiblock(text, optionalString(json, "name"),
                    optionalLocation(json, "multiblock_id"), optionalMultiblock(json, "multiblock"));
            case "empty" -> new PageEmpty();
            default -> new PageUnknown();
        };
        page.sourceObject = json;
        return page;
    }

    private static JsonObject readObject(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String requiredString(JsonObject json, String key) {
        String value = optionalString(json, key);
        if (value == null) {
            throw new JsonParseException("Missing \"" + key + "\"");
        }
        return value;
    }

    private static String optionalString(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (!value.isJsonPrimitive()) {
            throw new JsonParseException("\"" + key + "\" is not a string");
        }
        return value.getAsString();
    }

    private static int optionalInt(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static IVariable optionalVariable(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : new JsonVariable(value);
    }

    private static ResourceLocation optionalLocation(JsonObject json, String key) {
        String value = optionalString(json, key);
        return value == null ? null : ResourceLocation.m_135820_(value);
    }

    /** An id in the book's namespace unless written with one. */
    private static ResourceLocation optionalReference(String namespace, JsonObject json, String key) {
        String value = optionalString(json, key);
        if (value == null || value.isEmpty()) {
            return null;
        }
        return value.contains(":") ? ResourceLocation.m_135820_(value) : ResourceLocation.m_135820_(namespace + ":" + value);
    }

    /** Null when absent; an id that does not parse stays a null element. */
    private static ResourceLocation[] optionalLocations(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        JsonArray array = value.getAsJsonArray();
        ResourceLocation[] locations = new ResourceLocation[array.size()];
        for (int i = 0; i < locations.length; i++) {
            locations[i] = ResourceLocation.m_135820_(array.get(i).getAsString());
        }
        return locations;
    }

    /** {@code {"pattern": [[row, ...], ...], ...}}: one array of row strings per layer. */
    private static SerializedMultiblock optionalMultiblock(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // Only "pattern" is read here; Patchouli's serialized multiblock also carries a "mapping"
        // of characters to blocks and a "symmetrical" flag, which this stub ignores.
        JsonArray layers = value.getAsJsonObject().getAsJsonArray("pattern");
        String[][] pattern = new String[layers == null ? 0 : layers.size()][];
        for (int layer = 0; layer < pattern.length; layer++) {
            JsonArray rows = layers.get(layer).getAsJsonArray();
            pattern[layer] = new String[rows.size()];
            for (int row = 0; row < rows.size(); row++) {
                pattern[layer][row] = rows.get(row).getAsString();
            }
        }
        return new SerializedMultiblock(pattern);
    }

    private static List<Path> sortedChildren(Path dir) {
        try (Stream<Path> children = Files.list(dir)) {
            return children.sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Path> jsonFiles(Path dir) {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {@code categories/a/b.json} of namespace {@code ns} gives {@code ns:a/b}. */
    private static ResourceLocation contentId(String namespace, Path dir, Path file) {
        String relative = dir.relativize(file).toString().replace('\\', '/');
        String id = namespace + ":" + relative.substring(0, relative.length() - ".json".length());
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            throw new JsonParseException("Invalid id " + id);
        }
        return location;
    }
}
