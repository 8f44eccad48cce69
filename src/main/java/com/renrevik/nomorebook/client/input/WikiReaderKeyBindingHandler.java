/*
 * Turns key presses into wiki-reader openings: poll asks a click source whether a press is pending
 * and, if so, runs one open action. The KeyMapping constructor adapts a key mapping and an open
 * command to the plain BooleanSupplier and OpenAction form that the second constructor takes.
 */
package com.renrevik.nomorebook.client.input;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;

public final class WikiReaderKeyBindingHandler {
    private final BooleanSupplier clickConsumer;
    private final OpenAction openAction;

    public WikiReaderKeyBindingHandler(KeyMapping keyMapping, WikiReaderOpenCommand openCommand) {
        this(keyMapping::m_90859_, openCommand::execute);
    }

    public WikiReaderKeyBindingHandler(BooleanSupplier clickConsumer, OpenAction openAction) {
        this.clickConsumer = Objects.requireNonNull(clickConsumer, "clickConsumer");
        this.openAction = Objects.requireNonNull(openAction, "openAction");
    }

    /**
     * Returns how many openings it triggered: 0 when the supplier reports false, otherwise 1. At
     * most one action runs per call, and the open result is discarded.
     */
    public int poll() {
        if (!clickConsumer.getAsBoolean()) {
            return 0;
        }
        openAction.open();
        return 1;
    }

    /**
     * Shaped to match WikiReaderOpenCommand.execute, which the first constructor passes as a
     * method reference.
     */
    @FunctionalInterface
    public interface OpenAction {
        WikiReaderOpenResult open();
    }
}
