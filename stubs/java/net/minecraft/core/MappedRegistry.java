// Stand-in for Minecraft 1.20.1's net.minecraft.core.MappedRegistry: host side only (see README, stubs/).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** A registry in registration order; with a default id, unregistered values report that id (as DefaultedRegistry). */
public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final ResourceLocation defaultId;

    /** @param defaultId id reported for unregistered values, or null for none */
    public MappedRegistry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    /** Host side: registers a value under a new id. */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    @Override
    public synchronized Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public synchronized Stream<T> m_123024_() {
        return byId.values().stream().toList().stream();
    }
}
