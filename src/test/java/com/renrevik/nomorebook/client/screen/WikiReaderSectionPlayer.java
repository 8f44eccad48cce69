package com.renrevik.nomorebook.client.screen;

import com.mojang.blaze3d.platform.Window;
import com.renrevik.nomorebook.client.input.WikiReaderOpenCommand;
import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;
import com.renrevik.nomorebook.client.library.WikiReaderMemoryStore;
import com.renrevik.nomorebook.client.library.WikiReaderSessionFactory;
import com.renrevik.nomorebook.client.patchouli.PatchouliBodyNode;
import com.renrevik.nomorebook.client.patchouli.PatchouliBookContent;
import com.renrevik.nomorebook.client.patchouli.PatchouliBookContentSource;
import com.renrevik.nomorebook.client.patchouli.PatchouliBookLoadResult;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Drawn;

import standin.Game;

/**
 * Plays the stand-in game for the section tests: a window tall enough for a whole entry, the book
 * given and the reader opened with K, entries looked up through the header search, clicks on what
 * the last frame drew.
 */
final class WikiReaderSectionPlayer {
    final Game game;

    WikiReaderSectionPlayer(Path books) {
        game = Game.start(books);
        game.minecraft.setWindow(new Window(427, 1000));
    }

    WikiReaderSectionPlayer open(String bookId) {
        game.run("givebook " + bookId);
        game.run("key 75");
        return this;
    }

    /**
     * Opens the reader the way the open command does, with only the content source replaced: the
     * landing page holds the given nodes.
     */
    WikiReaderSectionPlayer openWithLanding(String bookId, List<PatchouliBodyNode> landing) {
        game.run("givebook " + bookId);
        PatchouliBookContentSource source = id -> PatchouliBookLoadResult.success(
                new PatchouliBookContent("Stand-in content", List.of(), Map.of("landing", landing)));
        new WikiReaderOpenCommand(new WikiReaderSessionFactory(ClientBookLibraryCache.global(), source)::build,
                result -> game.minecraft.m_91152_(new WikiReaderScreen(result)), message -> { }).execute();
        game.render();
        return this;
    }

    void show(String query) {
        click(first("Search..."));
        game.run("type " + query);
        game.run("key 257");
    }

    List<Drawn> drawn(String kind) {
        return game.lastFrame.drawn().stream().filter(drawn -> drawn.kind().equals(kind)).toList();
    }

    Drawn first(String text) {
        return drawn("text").stream().filter(drawn -> text.equals(drawn.text())).findFirst().orElseThrow(() -> new AssertionError(text));
    }

    /** The body is drawn after the header and the outline, so its copy of a label comes last. */
    Drawn last(String text) {
        return drawn("text").stream().filter(drawn -> text.equals(drawn.text())).reduce((a, b) -> b).orElseThrow(() -> new AssertionError(text));
    }

    void click(Drawn drawn) {
        game.run("click " + (drawn.x() + 2) + " " + (drawn.y() + 2));
    }

    /** One frame with the mouse at x, y. */
    List<Drawn> hover(int x, int y) {
        GuiGraphics graphics = new GuiGraphics();
        game.minecraft.f_91080_.m_88315_(graphics, x, y, 0f);
        return graphics.drawn();
    }

    static String currentNode(String bookId) {
        return WikiReaderMemoryStore.global().snapshot(bookId).orElseThrow().currentBodyNodeId();
    }
}
