// Stand-in for Forge 47's net.minecraftforge.client.event.ScreenEvent: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listenerList;
        private final Consumer<GuiEventListener> add;

        /** {@code remove} is accepted for the host's call shape; the mod never removes a widget. */
        protected Init(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add,
                Consumer<GuiEventListener> remove) {
            super(screen);
            this.listenerList = Collections.unmodifiableList(list);
            this.add = add;
        }

        /** A read-only live view of the screen's children. */
        public List<GuiEventListener> getListenersList() {
            return listenerList;
        }

        /** Adds the widget to the screen (its children, and its renderables when renderable). */
        public void addListener(GuiEventListener listener) {
            add.accept(listener);
        }

        /** Posted after the screen's init. */
        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> list, Consumer<GuiEventListener> add,
                    Consumer<GuiEventListener> remove) {
                super(screen, list, add, remove);
            }
        }
    }
}
