// Stand-in event bus (host side) behind Forge 47's IEventBus: synchronous delivery, no priorities (see README, stubs/).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Host-side bus: listeners run in the order they were added, on the posting thread.
 */
public class StandInEventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        listeners.add(new Listener(eventType, null, (Consumer<Event>) consumer));
    }

    @Override
    public void register(Object target) {
        // Only a Class object is accepted and only its static methods are registered, while
        // Forge's EventBus also takes an instance and registers its non-static @SubscribeEvent
        // methods.
        Method[] methods = ((Class<?>) target).getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> eventType = method.getParameterTypes()[0];
            Type filter = null;
            if (GenericEvent.class.isAssignableFrom(eventType)) {
                filter = genericFilter(method.getGenericParameterTypes()[0]);
            }
            listeners.add(new Listener(eventType, filter, event -> invoke(method, event)));
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (listener.accepts(event)) {
                listener.handler().accept(event);
            }
        }
        return false;
    }

    /** The type argument of a generic event parameter: a class (the mod's one is AttachCapabilitiesEvent<Entity>). */
    private static Type genericFilter(Type parameterType) {
        return ((ParameterizedType) parameterType).getActualTypeArguments()[0];
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private record Listener(Class<?> eventType, Type genericType, Consumer<Event> handler) {
        boolean accepts(Event event) {
            if (!eventType.isInstance(event)) {
                return false;
            }
            return genericType == null
                    || (event instanceof GenericEvent<?> generic && genericType.equals(generic.getGenericType()));
        }
    }
}
