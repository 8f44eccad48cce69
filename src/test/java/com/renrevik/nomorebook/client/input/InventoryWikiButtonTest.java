/*
 * Checks the Wiki button on the player's inventory screen: its place, size, label and tooltip, and
 * that it is added only once. Clicking it behaves like the reader key: while the library is empty
 * it shows the message on the action bar, and once a book is filed it opens WikiReaderScreen.
 */
package com.renrevik.nomorebook.client.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nomorebook.client.screen.WikiReaderScreen;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.junit.jupiter.api.Test;

import standin.Game;

class InventoryWikiButtonTest {
    @Test
    void inventoryButtonIsAddedOnceAndOpensTheReaderLikeKeyK() {
        Game game = Game.start(Game.DEFAULT_BOOKS);
        game.run("inventory");
        InventoryScreen screen = (InventoryScreen) game.minecraft.f_91080_;
        Button button = onlyButton(screen);
        // The button sits 126 to the right of and 61 below the screen's GUI origin and measures 42
        // by 20.
        assertEquals(List.of(screen.getGuiLeft() + 126, screen.getGuiTop() + 61, 42, 20),
                List.of(button.getX(), button.getY(), button.getWidth(), button.getHeight()));
        assertEquals("Wiki", button.getMessage().getString());
        assertEquals("Open the Wiki Reader for your guide books", button.getTooltip().getMessage().getString());

        // The offset of 21 and 10 puts the click at the centre of the 42 by 20 button.
        String click = "click " + (onlyButton(screen).getX() + 21) + " " + (onlyButton(screen).getY() + 10);
        game.run(click);
        // With an empty library the inventory screen stays open and only the message appears.
        assertSame(screen, game.minecraft.f_91080_);
        assertEquals("Your library is empty. Pick up a Patchouli guide book to add it.",
                game.minecraft.f_91074_.lastMessage.getString());
        assertTrue(game.minecraft.f_91074_.lastMessageOnActionBar);

        game.run("givebook sample:guide");
        game.run(click);
        assertInstanceOf(WikiReaderScreen.class, game.minecraft.f_91080_);

        // only InventoryScreen itself gets the button, not a screen extending it
        game.minecraft.m_91152_(new InventoryScreen(game.minecraft.f_91074_) {
        });
        assertTrue(game.minecraft.f_91080_.children.isEmpty());
    }

    /**
     * Fails unless the screen holds exactly one Button among its children, then returns that
     * button.
     */
    private static Button onlyButton(Screen screen) {
        List<Button> buttons = screen.children.stream()
                .filter(Button.class::isInstance).map(Button.class::cast).toList();
        assertEquals(1, buttons.size());
        return buttons.get(0);
    }
}
