/*
 * Client-side wiring for the wiki reader. One shared open command backs both the key binding
 * handler and the inventory screen entry, so both paths open the reader through the same object.
 * register builds an instance that adds a key mapping listener to the mod bus. It also routes
 * client tick and screen init events from the Forge runtime bus through two small interfaces. The
 * package-private constructor accepts those interfaces, so code in this package can supply other
 * event sources.
 */
package com.renrevik.nomorebook;

import com.renrevik.nomorebook.client.input.InventoryScreenWikiEntry;
import com.renrevik.nomorebook.client.input.WikiReaderKeyBindingHandler;
import com.renrevik.nomorebook.client.input.WikiReaderKeyMappings;
import com.renrevik.nomorebook.client.input.WikiReaderOpenCommand;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class NoMoreBookClient {
    /**
     * These static instances are built once when the class loads. Every NoMoreBookClient created
     * through register shares the same handler and entry objects.
     */
    private static final WikiReaderOpenCommand SHARED_OPEN_COMMAND = WikiReaderOpenCommand.createDefault();
    private static final WikiReaderKeyBindingHandler DEFAULT_KEY_BINDING_HANDLER =
            new WikiReaderKeyBindingHandler(WikiReaderKeyMappings.openWikiReader(), SHARED_OPEN_COMMAND);
    private static final InventoryScreenWikiEntry DEFAULT_INVENTORY_SCREEN_WIKI_ENTRY =
            new InventoryScreenWikiEntry(SHARED_OPEN_COMMAND);

    private final WikiReaderKeyBindingHandler keyBindingHandler;
    private final InventoryScreenWikiEntry inventoryScreenWikiEntry;

    /**
     * The no-argument constructor always throws. Instances come only from the four-argument
     * constructor.
     */
    private NoMoreBookClient() {
        throw new UnsupportedOperationException("Use register instead.");
    }

    public static void register(IEventBus modEventBus) {
        // The new instance is not stored anywhere. It stays reachable through the method
        // references the constructor registers as listeners.
        new NoMoreBookClient(
                modEventBus,
                createDefaultClientEventRegistrar(new ClientRuntimeEventBus() {
                    @Override
                    public void addClientTickListener(Consumer<TickEvent.ClientTickEvent> listener) {
                        MinecraftForge.EVENT_BUS.addListener(listener);
                    }

                    @Override
                    public void addScreenInitListener(Consumer<ScreenEvent.Init.Post> listener) {
                        MinecraftForge.EVENT_BUS.addListener(listener);
                    }
                }),
                DEFAULT_KEY_BINDING_HANDLER,
                DEFAULT_INVENTORY_SCREEN_WIKI_ENTRY
        );
    }

    NoMoreBookClient(
            IEventBus modEventBus,
            ClientEventRegistrar clientEventRegistrar,
            WikiReaderKeyBindingHandler keyBindingHandler,
            InventoryScreenWikiEntry inventoryScreenWikiEntry
    ) {
        Objects.requireNonNull(modEventBus, "modEventBus");
        this.keyBindingHandler = Objects.requireNonNull(keyBindingHandler, "keyBindingHandler");
        this.inventoryScreenWikiEntry = Objects.requireNonNull(inventoryScreenWikiEntry, "inventoryScreenWikiEntry");
        // Key mappings go through the mod bus event. Tick and screen listeners go to the runtime
        // bus through the registrar.
        modEventBus.addListener(NoMoreBookClient::onRegisterKeyMappings);
        clientEventRegistrar.registerClientTick(this::onClientTick);
        clientEventRegistrar.registerScreenInit(this::onScreenInit);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(WikiReaderKeyMappings.openWikiReader());
    }

    private void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases. Returning on anything but END polls the
        // key binding once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Polling is skipped while f_91074_ is null, so key presses are not handled in that state.
        if (minecraft.f_91074_ == null) {
            return;
        }

        keyBindingHandler.poll();
    }

    private void onScreenInit(ScreenEvent.Init.Post event) {
        // Every post-init screen event is handed to the entry object. The entry object decides
        // which screens it applies to.
        inventoryScreenWikiEntry.inject(event);
    }

    /**
     * Adapts a runtime bus to the registrar interface by forwarding each listener unchanged. Only
     * the runtime bus argument is null-checked.
     */
    static ClientEventRegistrar createDefaultClientEventRegistrar(ClientRuntimeEventBus runtimeEventBus) {
        Objects.requireNonNull(runtimeEventBus, "runtimeEventBus");
        return new ClientEventRegistrar() {
            @Override
            public void registerClientTick(Consumer<TickEvent.ClientTickEvent> listener) {
                runtimeEventBus.addClientTickListener(listener);
            }

            @Override
            public void registerScreenInit(Consumer<ScreenEvent.Init.Post> listener) {
                runtimeEventBus.addScreenInitListener(listener);
            }
        };
    }

    interface ClientEventRegistrar {
        void registerClientTick(Consumer<TickEvent.ClientTickEvent> listener);

        void registerScreenInit(Consumer<ScreenEvent.Init.Post> listener);
    }

    interface ClientRuntimeEventBus {
        void addClientTickListener(Consumer<TickEvent.ClientTickEvent> listener);

        void addScreenInitListener(Consumer<ScreenEvent.Init.Post> listener);
    }
}
