/*
 * Resolves the reader screen's text. It holds the translation keys the screen uses and looks them
 * up through Minecraft's I18n first. When I18n lacks a key or throws, it falls back to English
 * strings read once from the bundled en_us.json. resolveText also takes raw content strings: it
 * decodes backslash-u style escapes, strips $(...) commands, stray $ signs and § formatting codes,
 * unwraps JSON text components, and translates the result when it is a known key. Every public
 * method maps null or blank input to an empty string.
 */
package com.renrevik.nomorebook.client.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class WikiReaderScreenText {
    /**
     * These keys are shared with the language files; translate and format resolve them, and a key
     * missing from both I18n and en_us.json comes back unchanged as its own text.
     */
    public static final String TITLE = "screen.nomorebook.wiki_reader.title";
    public static final String TITLE_UNAVAILABLE_BOOK = "screen.nomorebook.wiki_reader.title.unavailable_book";
    public static final String HEADER_EYEBROW = "screen.nomorebook.wiki_reader.header.eyebrow";
    public static final String HEADER_EYEBROW_EMPTY = "screen.nomorebook.wiki_reader.header.eyebrow.empty";
    public static final String HEADER_SEARCH_HINT = "screen.nomorebook.wiki_reader.header.search_hint";
    public static final String HEADER_PAGE_HINT = "screen.nomorebook.wiki_reader.header.page_hint";
    public static final String HEADER_BOOKMARKS = "screen.nomorebook.wiki_reader.header.bookmarks";
    public static final String HEADER_BOOKMARK_ADD = "screen.nomorebook.wiki_reader.header.bookmark_add";
    public static final String HEADER_BOOKMARK_REMOVE = "screen.nomorebook.wiki_reader.header.bookmark_remove";

    public static final String STATUS_READY = "screen.nomorebook.wiki_reader.status.ready";
    public static final String STATUS_EMPTY = "screen.nomorebook.wiki_reader.status.empty";
    public static final String STATUS_RESOURCE_MISSING = "screen.nomorebook.wiki_reader.status.resource_missing";
    public static final String STATUS_CONTENT_ERROR = "screen.nomorebook.wiki_reader.status.content_error";

    public static final String BODY_READY_EMPTY = "screen.nomorebook.wiki_reader.body.ready_empty";
    public static final String BODY_EMPTY = "screen.nomorebook.wiki_reader.body.empty";
    public static final String BODY_RESOURCE_MISSING = "screen.nomorebook.wiki_reader.body.resource_missing";
    public static final String BODY_CONTENT_ERROR = "screen.nomorebook.wiki_reader.body.content_error";
    public static final String BODY_RESOURCE_MISSING_DETAIL = "screen.nomorebook.wiki_reader.body.resource_missing_detail";
    public static final String BODY_CONTENT_ERROR_DETAIL = "screen.nomorebook.wiki_reader.body.content_error_detail";
    public static final String BODY_CONTENT_MISSING_DETAIL = "screen.nomorebook.wiki_reader.body.content_missing_detail";
    public static final String BODY_UNSUPPORTED_PAGE = "screen.nomorebook.wiki_reader.body.unsupported_page";
    public static final String BODY_COMPONENT_PAGE = "screen.nomorebook.wiki_reader.body.component_page";
    public static final String BODY_COVER_TEXTURE = "screen.nomorebook.wiki_reader.body.cover_texture";
    public static final String BODY_BOOKMARKS_EMPTY = "screen.nomorebook.wiki_reader.body.bookmarks_empty";
    public static final String BODY_BOOKMARK_LINK = "screen.nomorebook.wiki_reader.body.bookmark_link";
    public static final String BODY_BOOKMARK_PAGE = "screen.nomorebook.wiki_reader.body.bookmark_page";
    public static final String BODY_RECIPE_ALTERNATIVE = "screen.nomorebook.wiki_reader.body.recipe_alternative";

    public static final String BODY_SECTION_LINK = "screen.nomorebook.wiki_reader.body.section.link";
    public static final String BODY_SECTION_ITEM = "screen.nomorebook.wiki_reader.body.section.item";
    public static final String BODY_SECTION_RECIPE = "screen.nomorebook.wiki_reader.body.section.recipe";
    public static final String BODY_SECTION_ENTITY = "screen.nomorebook.wiki_reader.body.section.entity";
    public static final String BODY_SECTION_MULTIBLOCK = "screen.nomorebook.wiki_reader.body.section.multiblock";
    public static final String BODY_SECTION_RELATIONS = "screen.nomorebook.wiki_reader.body.section.relations";
    public static final String BODY_SECTION_QUEST = "screen.nomorebook.wiki_reader.body.section.quest";
    public static final String BODY_SECTION_VISUALIZE = "screen.nomorebook.wiki_reader.body.section.visualize";
    public static final String BODY_SECTION_TRIGGER = "screen.nomorebook.wiki_reader.body.section.trigger";
    public static final String BODY_SECTION_RELATED_ENTRIES_EMPTY = "screen.nomorebook.wiki_reader.body.section.related_entries_empty";
    public static final String BODY_SECTION_UNKNOWN_ENTITY = "screen.nomorebook.wiki_reader.body.section.unknown_entity";
    public static final String BODY_SECTION_STRUCTURE_ID = "screen.nomorebook.wiki_reader.body.section.structure_id";
    public static final String BODY_SECTION_RECIPE_OUTPUT = "screen.nomorebook.wiki_reader.body.section.recipe_output";
    public static final String BODY_SECTION_RECIPE_UNRESOLVED = "screen.nomorebook.wiki_reader.body.section.recipe_unresolved";
    public static final String BODY_SECTION_RECIPE_CREATES = "screen.nomorebook.wiki_reader.body.section.recipe_creates";
    public static final String BODY_SECTION_RECIPE_MANA = "screen.nomorebook.wiki_reader.body.section.recipe_mana";
    public static final String BODY_SECTION_STACK_BADGE_ZERO = "screen.nomorebook.wiki_reader.body.section.stack_badge_zero";
    public static final String BODY_SECTION_STACK_BADGE_ONE = "screen.nomorebook.wiki_reader.body.section.stack_badge_one";
    public static final String BODY_SECTION_STACK_BADGE_MANY = "screen.nomorebook.wiki_reader.body.section.stack_badge_many";
    public static final String BODY_SECTION_STACK_MORE = "screen.nomorebook.wiki_reader.body.section.stack_more";
    public static final String BODY_SECTION_MULTIBLOCK_PREVIEW = "screen.nomorebook.wiki_reader.body.section.multiblock_preview";
    public static final String BODY_SECTION_MULTIBLOCK_PREVIEW_UNAVAILABLE = "screen.nomorebook.wiki_reader.body.section.multiblock_preview_unavailable";

    public static final String BODY_SECTION_RECIPE_TYPE_DEFAULT = "screen.nomorebook.wiki_reader.body.section.recipe_type.default";
    public static final String BODY_SECTION_RECIPE_TYPE_CRAFTING = "screen.nomorebook.wiki_reader.body.section.recipe_type.crafting";
    public static final String BODY_SECTION_RECIPE_TYPE_SMELTING = "screen.nomorebook.wiki_reader.body.section.recipe_type.smelting";
    public static final String BODY_SECTION_RECIPE_TYPE_BLASTING = "screen.nomorebook.wiki_reader.body.section.recipe_type.blasting";
    public static final String BODY_SECTION_RECIPE_TYPE_SMOKING = "screen.nomorebook.wiki_reader.body.section.recipe_type.smoking";
    public static final String BODY_SECTION_RECIPE_TYPE_CAMPFIRE = "screen.nomorebook.wiki_reader.body.section.recipe_type.campfire";
    public static final String BODY_SECTION_RECIPE_TYPE_STONECUTTING = "screen.nomorebook.wiki_reader.body.section.recipe_type.stonecutting";
    public static final String BODY_SECTION_RECIPE_TYPE_SMITHING = "screen.nomorebook.wiki_reader.body.section.recipe_type.smithing";

    public static final String OUTLINE_EMPTY = "screen.nomorebook.wiki_reader.outline.empty";
    public static final String OUTLINE_LANDING = "screen.nomorebook.wiki_reader.outline.landing";
    public static final String OUTLINE_AUTO_COLLAPSE_ON = "screen.nomorebook.wiki_reader.outline.auto_collapse_on";
    public static final String OUTLINE_AUTO_COLLAPSE_OFF = "screen.nomorebook.wiki_reader.outline.auto_collapse_off";

    public static final String IMAGE_PLACEHOLDER = "screen.nomorebook.wiki_reader.image_placeholder";

    public static final String MESSAGE_EMPTY_LIBRARY = "message.nomorebook.wiki_reader.empty_library";
    public static final String MESSAGE_NOT_AUTHORIZED = "message.nomorebook.wiki_reader.status.not_authorized";
    public static final String MESSAGE_RUNTIME_MISSING = "message.nomorebook.wiki_reader.status.runtime_missing";
    public static final String MESSAGE_CONTENT_ERROR_DETAIL = "message.nomorebook.wiki_reader.status.content_error_detail";
    public static final String MESSAGE_SUCCESS_MISSING_CONTENT = "message.nomorebook.wiki_reader.status.success_missing_content";

    /**
     * Built once during class initialisation from en_us.json and unmodifiable afterwards; a
     * missing or malformed file therefore makes the whole class fail to load.
     */
    private static final Map<String, String> ENGLISH_DEFAULTS = loadEnglishDefaults();

    private WikiReaderScreenText() {
    }

    /**
     * Unlike translate and format, this does no blank check and no English fallback; the key goes
     * straight to Component.m_237115_, and callers get a Component rather than a String.
     */
    static Component component(String key) {
        return Component.m_237115_(key);
    }

    public static String translate(String key) {
        if (key == null || key.isBlank()) {
            return "";
        }
        // A RuntimeException from I18n, as when localization is unavailable, is swallowed so the
        // English map can still answer.
        try {
            if (I18n.m_118936_(key)) {
                return I18n.m_118938_(key);
            }
        } catch (RuntimeException ignored) {
            // Fall through to English defaults when translations are unavailable.
        }
        // Fallback order is the English default, then the key itself; for example, an unknown
        // "foo.bar" returns "foo.bar".
        return ENGLISH_DEFAULTS.getOrDefault(key, key);
    }

    public static String format(String key, Object... args) {
        if (key == null || key.isBlank()) {
            return "";
        }
        // A null varargs array becomes empty so both lookup paths receive a non-null argument
        // array.
        Object[] safeArgs = args == null ? new Object[0] : args;
        try {
            if (I18n.m_118936_(key)) {
                return I18n.m_118938_(key, safeArgs);
            }
        } catch (RuntimeException ignored) {
            // Fall through to English defaults when translations are unavailable.
        }
        // The fallback template is formatted with Locale.ROOT, so locale-sensitive conversions do
        // not follow the player's locale; when only the key is available it serves as the
        // template, and without % specifiers the arguments are simply dropped.
        return String.format(Locale.ROOT, ENGLISH_DEFAULTS.getOrDefault(key, key), safeArgs);
    }

    public static String resolveText(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        // Sanitising first decodes escapes and removes $(...) commands before any JSON parsing;
        // every return path sanitises again because translated or decoded text can carry its own
        // markup.
        String normalized = sanitizePatchouliFormatting(value.trim());
        // A JSON component that decodes to nonblank text replaces the input; plain text or an
        // unparseable "{oops" leaves the sanitised input in place.
        String componentText = decodeJsonComponent(normalized);
        if (!componentText.isBlank()) {
            normalized = componentText;
        }
        // Keys known to the English map go through translate, which still prefers I18n and only
        // then uses the bundled English value.
        if (ENGLISH_DEFAULTS.containsKey(normalized)) {
            return sanitizePatchouliFormatting(translate(normalized));
        }
        // Other strings get one more I18n attempt so keys absent from en_us.json can still
        // translate; anything else is returned as sanitised plain text.
        try {
            if (I18n.m_118936_(normalized)) {
                return sanitizePatchouliFormatting(I18n.m_118938_(normalized));
            }
        } catch (RuntimeException ignored) {
            // Keep plain text when the localization runtime is unavailable.
        }
        return sanitizePatchouliFormatting(normalized);
    }

    private static Map<String, String> loadEnglishDefaults() {
        // The resource is decoded as UTF-8 and try-with-resources closes the reader on both
        // success and failure.
        try (Reader reader = new InputStreamReader(
                WikiReaderScreenText.class.getResourceAsStream("/assets/nomorebook/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Only primitive values are kept, so nested objects and arrays are dropped; numbers
            // and booleans become their string form through asString.
            return root.entrySet().stream()
                    .filter(entry -> entry.getValue().isJsonPrimitive())
                    .collect(Collectors.toUnmodifiableMap(
                            Map.Entry::getKey,
                            entry -> asString(entry.getValue())
                    ));
        } catch (Exception exception) {
            // Any exception while opening or parsing is rethrown unchecked; since this runs from
            // the static initializer, the class becomes unusable.
            throw new IllegalStateException("Failed to load wiki reader translations.", exception);
        }
    }

    private static String asString(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String decodeJsonComponent(String value) {
        // Only strings starting with { or [ and at least two characters long are tried; "Hello"
        // returns "" at once.
        if ((!value.startsWith("{") && !value.startsWith("[")) || value.length() < 2) {
            return "";
        }
        try {
            // A null result or any RuntimeException from Component.Serializer.m_130714_ yields "",
            // which resolveText reads as "not a component".
            MutableComponent component = Component.Serializer.m_130714_(value);
            return component == null ? "" : component.getString();
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    private static String sanitizePatchouliFormatting(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String sanitized = decodeUnicodeEscapes(value);
        // Each pass cuts from the first $( through the next ), so "$(l)Hi$() there" becomes "Hi
        // there" after two passes. An unclosed $( ends the loop and is left for the $ replacement
        // below, so "a$(b" ends up as "a (b".
        while (true) {
            int commandStart = sanitized.indexOf("$(");
            if (commandStart < 0) {
                break;
            }
            int commandEnd = sanitized.indexOf(')', commandStart + 2);
            if (commandEnd < 0) {
                break;
            }
            sanitized = sanitized.substring(0, commandStart) + sanitized.substring(commandEnd + 1);
        }
        // Order matters: /$ and $$ become spaces before any single $, then runs of whitespace
        // collapse and the ends are trimmed, so "x$$y" gives "x y".
        return stripLegacyFormatting(sanitized)
                .replace("/$", " ")
                .replace("$$", " ")
                .replace('$', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Accepts a backslash or a slash followed by u or U and four hex digits, so "/U0041" becomes
     * "A"; a marker without four valid hex digits is copied through unchanged.
     */
    private static String decodeUnicodeEscapes(String value) {
        StringBuilder decoded = new StringBuilder(value.length());
        int index = 0;
        while (index < value.length()) {
            char current = value.charAt(index);
            // The check index + 5 < length guarantees six characters are present: the marker, the
            // u and four digits.
            if ((current == '\\' || current == '/') && index + 5 < value.length()
                    && (value.charAt(index + 1) == 'u' || value.charAt(index + 1) == 'U')) {
                int codePoint = parseHexQuad(value, index + 2);
                if (codePoint >= 0) {
                    // Four hex digits top out at 0xFFFF, so the cast is lossless; each escape
                    // yields one UTF-16 unit, and a surrogate pair needs two consecutive escapes.
                    decoded.append((char) codePoint);
                    index += 6;
                    continue;
                }
            }
            decoded.append(current);
            index++;
        }
        return decoded.toString();
    }

    /**
     * Returns -1 when fewer than four characters remain or any of them is not a hex digit, as in
     * "00G1"; otherwise it shifts in four bits per digit, so "0041" gives 65.
     */
    private static int parseHexQuad(String value, int start) {
        if (start + 4 > value.length()) {
            return -1;
        }
        int result = 0;
        for (int index = start; index < start + 4; index++) {
            int digit = Character.digit(value.charAt(index), 16);
            if (digit < 0) {
                return -1;
            }
            result = (result << 4) | digit;
        }
        return result;
    }

    /**
     * The §x form with six §-digit pairs is removed first, because the single-code pass would
     * strip its pairs but leave "§x" behind; matching ignores case in both passes.
     */
    private static String stripLegacyFormatting(String value) {
        return value
                .replaceAll("(?i)§x(§[0-9a-f]){6}", "")
                .replaceAll("(?i)§[0-9a-fk-or]", "");
    }
}
