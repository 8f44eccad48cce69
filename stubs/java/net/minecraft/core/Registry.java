// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** getKey: the id, or null when unregistered (a defaulted registry gives its default id). */
    ResourceLocation m_7981_(T value);

    /** getOptional. */
    Optional<T> m_6612_(ResourceLocation id);

    /** stream: values in registration order. */
    Stream<T> m_123024_();
}
