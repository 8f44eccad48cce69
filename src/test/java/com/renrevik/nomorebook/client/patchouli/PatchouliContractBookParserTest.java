/*
 * Checks how the parser turns a book id into a parse result. A blank or malformed id gives an
 * invalid-id result with a message. A book the player holds loads with its title. An id the
 * library lacks gives a resource-missing result with a fallback page. A source that answers null
 * gives a missing-resource result whose placeholder book is titled "Unavailable Book".
 */
package com.renrevik.nomorebook.client.patchouli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.Game;

class PatchouliContractBookParserTest {
    @Test
    void parseAnswersBlankInvalidUnknownAndLoadedBookIds() {
        // Giving the book first puts sample:guide into the global library cache that the runtime
        // content source reads. Without this step the loaded case below would come back as
        // missing.
        Game.start(Game.DEFAULT_BOOKS).run("givebook sample:guide");
        PatchouliContractBookParser parser = new PatchouliContractBookParser(
                new PatchouliRuntimeBookContentSource(ClientBookLibraryCache.global()));

        assertEquals(PatchouliParseResult.invalidBookId(" ", "Book id must not be blank."), parser.parse(" "));
        // The id is well formed apart from its capitals, yet it is rejected as invalid rather than
        // looked up.
        assertEquals(PatchouliParseResult.invalidBookId("Sample:Guide", "Invalid Patchouli book id: Sample:Guide"),
                parser.parse("Sample:Guide"));

        PatchouliParseResult loaded = parser.parse("sample:guide");
        assertEquals(PatchouliParseStatus.SUCCESS, loaded.status());
        assertEquals("Sample Guide", loaded.content().title());

        // This id is never given to the player, so the parser answers from the library and does
        // not fail on the id.
        PatchouliParseResult unknown = parser.parse("sample:other");
        assertEquals(PatchouliParseStatus.RESOURCE_MISSING, unknown.status());
        assertEquals("Book sample:other is not in your library.", unknown.message());
        // The fallback content keys its single placeholder paragraph under the node id
        // "missing_resource".
        assertEquals(List.of(new PatchouliBodyNode(PatchouliBodyNodeKind.MISSING_RESOURCE, "The resources for book sample:other are missing.")),
                unknown.fallbackContent().bodyByNodeId().get("missing_resource"));
    }

    @Test
    void aSourceWithNoAnswerGivesAMissingBookWithAPlaceholderPage() {
        // This lambda source returns null for every id, so the parser has to build the placeholder
        // itself.
        PatchouliParseResult result = new PatchouliContractBookParser(bookId -> null).parse("sample:guide");

        assertEquals(PatchouliParseResult.missingResource("sample:guide", "Missing Patchouli content for sample:guide",
                new PatchouliBookContent("Unavailable Book", List.of(), Map.of("missing_resource", List.of(new PatchouliBodyNode(
                        PatchouliBodyNodeKind.MISSING_RESOURCE, "Patchouli content unavailable for sample:guide"))))),
                result);
    }
}
