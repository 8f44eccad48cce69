// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * A press hands the button itself to its OnPress; the stored narration factory is never called
 * here, unlike Minecraft, which builds narration through it.
 */
public class Button extends AbstractButton {
    /** DEFAULT_NARRATION */
    protected static final Button.CreateNarration f_252438_ = defaultNarration -> defaultNarration.get();

    private final Button.OnPress onPress;
    private final Button.CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, Button.OnPress onPress,
                     Button.CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    /** Host side: runs the OnPress. */
    @Override
    public void onPress() {
        onPress.onPress(this);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }
}
