/*
 * Checks that key 75 with an empty library opens no screen and puts the empty-library message on
 * the action bar, and that once a book is given the same key opens WikiReaderScreen.
 */
package com.renrevik.nomorebook.client.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nomorebook.client.screen.WikiReaderScreen;

import org.junit.jupiter.api.Test;

import standin.Game;

class WikiReaderKeyTest {
    @Test
    void keyKShowsTheEmptyLibraryMessageThenOpensTheReaderOnceABookIsFiled() {
        Game game = Game.start(Game.DEFAULT_BOOKS);

        game.run("key 75");
        assertNull(game.minecraft.f_91080_);
        assertEquals("Your library is empty. Pick up a Patchouli guide book to add it.",
                game.minecraft.f_91074_.lastMessage.getString());
        assertTrue(game.minecraft.f_91074_.lastMessageOnActionBar);

        game.run("givebook sample:guide");
        game.run("key 75");
        assertInstanceOf(WikiReaderScreen.class, game.minecraft.f_91080_);
    }
}
