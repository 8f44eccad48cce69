// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.MappedRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final MappedRegistry<EntityType<?>> TYPES = new MappedRegistry<>(null);

    private final ResourceLocation key;
    private final Function<Level, ? extends T> factory;

    private EntityType(ResourceLocation key, Function<Level, ? extends T> factory) {
        this.key = key;
        this.factory = factory;
    }

    /** Host side: registers a type; the factory may return null (as for minecraft:player). */
    public static <T extends Entity> EntityType<T> register(String id, Function<Level, ? extends T> factory) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null) {
            throw new IllegalArgumentException("Invalid entity type id: " + id);
        }
        return TYPES.register(key, new EntityType<>(key, factory));
    }

    /** byString: empty for unknown or unparsable ids. */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? Optional.empty() : TYPES.m_6612_(key);
    }

    /** create: may be null. */
    public T m_20615_(Level level) {
        return factory.apply(level);
    }

    /** getDescription: translatable entity.ns.path. */
    public Component m_20676_() {
        return Component.m_237115_("entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.'));
    }
}
