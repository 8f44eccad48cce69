// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * One process: {@link #send} encodes the message into a fresh buffer, decodes a new message from
 * those bytes and runs its handler for the one client at once.
 */
public class SimpleChannel {
    private final Map<Integer, Registration<?>> byId = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();

    /** Host side: built by NetworkRegistry.newSimpleChannel. */
    public SimpleChannel() {
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /**
     * The target is ignored: the message is encoded, decoded and handled at once in this process,
     * while Forge's SimpleChannel writes a packet to the target's connection and runs the handler
     * when it arrives.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Registration<?> registration = byType.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(registration.id);
        encode(registration, message, buf);

        receive(byId.get(buf.m_130242_()), buf);
    }

    private static <M> void encode(Registration<M> registration, Object message, FriendlyByteBuf buf) {
        registration.encoder.accept(registration.type.cast(message), buf);
    }

    private static <M> void receive(Registration<M> registration, FriendlyByteBuf buf) {
        M decoded = registration.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context();
        registration.consumer.accept(decoded, () -> context);
    }

    private void add(Registration<?> registration) {
        byId.put(registration.id, registration);
        byType.put(registration.type, registration);
    }

    private static final class Registration<M> {
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private Registration(Class<M> type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Registration<M> registration;

        /**
         * The direction is ignored here; Forge checks it against the side a message arrives on.
         */
        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.registration = new Registration<>(type, id);
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            registration.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            registration.decoder = decoder;
            return this;
        }

        /** The handler runs through the context's enqueueWork; the packet is then marked handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            registration.consumer = (message, context) -> {
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(registration);
        }
    }
}
