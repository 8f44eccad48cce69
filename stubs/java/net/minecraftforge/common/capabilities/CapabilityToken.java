// Stand-in for Forge 47's net.minecraftforge.common.capabilities.CapabilityToken: only what NoMoreBook uses (see README, stubs/).
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Subclassed anonymously ({@code new CapabilityToken<>(){}}) so that the type argument survives erasure.
 */
public abstract class CapabilityToken<T> {
    protected CapabilityToken() {
    }

    /** The binary name of the (raw) type argument given by the anonymous subclass. */
    String typeName() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType parameterized) {
            Type argument = parameterized.getActualTypeArguments()[0];
            if (argument instanceof ParameterizedType nested) {
                argument = nested.getRawType();
            }
            if (argument instanceof Class<?> type) {
                return type.getName();
            }
        }
        throw new IllegalStateException("CapabilityToken needs a concrete type argument: " + getClass());
    }
}
