/*
 * Checks that the first text page of sample:basics/first_steps reads as a title, one paragraph and
 * a bullet list.
 */
package com.renrevik.nomorebook.client.patchouli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;
import com.renrevik.nomorebook.client.library.WikiReaderSessionFactory;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Game;

class EntryTextMarkupTest {
    @Test
    void textPageKeepsItsParagraphsAndBulletList() {
        Game game = Game.start(Game.DEFAULT_BOOKS);
        game.run("givebook sample:guide");

        List<PatchouliBodyNode> body = new WikiReaderSessionFactory(ClientBookLibraryCache.global()).build()
                .state().currentBook().body("sample:basics/first_steps");

        // The lines of a paragraph join with a space, while the bullet items stay one per line
        // inside a single BULLET_LIST node; all three nodes have page index 0 and an empty
        // payload.
        assertEquals(List.of(
                new PatchouliBodyNode(PatchouliBodyNodeKind.TITLE, "First Steps", List.of(), 0),
                new PatchouliBodyNode(PatchouliBodyNodeKind.PARAGRAPH, "First line second line", List.of(), 0),
                new PatchouliBodyNode(PatchouliBodyNodeKind.BULLET_LIST, "Collect every book\nRead them all here", List.of(), 0)),
                body.subList(0, 3));
    }
}
