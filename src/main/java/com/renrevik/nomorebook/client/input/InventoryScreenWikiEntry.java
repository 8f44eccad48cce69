/*
 * Adds a button that opens the wiki reader to the player inventory screen. The event-facing inject
 * takes the screen class, GUI origin and listener list from a screen-init event and hands them to
 * an overload that works only on plain values and callbacks. That overload skips any screen whose
 * class is not exactly InventoryScreen, and any screen that already holds one of its buttons.
 * Otherwise it adds a button placed relative to the GUI origin, whose press runs the open command.
 */
package com.renrevik.nomorebook.client.input;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;

public final class InventoryScreenWikiEntry {
    static final String BUTTON_LABEL_KEY = "button.nomorebook.inventory_wiki_reader";
    static final String BUTTON_TOOLTIP_KEY = "tooltip.nomorebook.inventory_wiki_reader";

    /**
     * The offsets are added to guiLeft and guiTop, so with guiLeft 100 and guiTop 50 the 42 by 20
     * button sits at x 226, y 111.
     */
    private static final int BUTTON_X_OFFSET = 126;
    private static final int BUTTON_Y_OFFSET = 61;
    private static final int BUTTON_WIDTH = 42;
    private static final int BUTTON_HEIGHT = 20;

    private final WikiReaderOpenCommand openCommand;

    public InventoryScreenWikiEntry(WikiReaderOpenCommand openCommand) {
        this.openCommand = Objects.requireNonNull(openCommand, "openCommand");
    }

    public void inject(ScreenEvent.Init.Post event) {
        Objects.requireNonNull(event, "event");
        // Only container screens provide getGuiLeft and getGuiTop, so any other screen returns
        // here before the class check.
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> containerScreen)) {
            return;
        }
        inject(
            event.getScreen().getClass(),
            containerScreen.getGuiLeft(),
            containerScreen.getGuiTop(),
            event.getListenersList(),
            event::addListener
        );
    }

    void inject(
        Class<?> screenClass,
        int guiLeft,
        int guiTop,
        List<GuiEventListener> existingListeners,
        Consumer<GuiEventListener> addListener
    ) {
        Objects.requireNonNull(screenClass, "screenClass");
        Objects.requireNonNull(existingListeners, "existingListeners");
        Objects.requireNonNull(addListener, "addListener");

        // This is an exact class comparison, so subclasses of InventoryScreen get no button.
        if (screenClass != InventoryScreen.class) {
            return;
        }

        // If the listener list already holds a button of the private marker type, no second one is
        // added.
        if (hasExistingEntry(existingListeners)) {
            return;
        }

        addListener.accept(createButton(guiLeft, guiTop));
    }

    private boolean hasExistingEntry(List<GuiEventListener> existingListeners) {
        // InventoryEntryButton is private to this class, so only buttons created here match.
        return existingListeners.stream().anyMatch(InventoryEntryButton.class::isInstance);
    }

    private Button createButton(int guiLeft, int guiTop) {
        // The press handler ignores the pressed button and discards the result of execute.
        return new InventoryEntryButton(
            guiLeft + BUTTON_X_OFFSET,
            guiTop + BUTTON_Y_OFFSET,
            ignored -> openCommand.execute()
        );
    }

    /**
     * Private subclass that acts as a marker type, so hasExistingEntry can recognise its own
     * button. It applies the fixed size, a label from BUTTON_LABEL_KEY and a tooltip from
     * BUTTON_TOOLTIP_KEY.
     */
    private static final class InventoryEntryButton extends Button {
        private InventoryEntryButton(int x, int y, Button.OnPress onPress) {
            super(
                x,
                y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.m_237115_(BUTTON_LABEL_KEY),
                onPress,
                f_252438_
            );
            this.m_257544_(Tooltip.m_257550_(Component.m_237115_(BUTTON_TOOLTIP_KEY)));
        }
    }
}
