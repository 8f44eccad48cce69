// Stand-in for Forge 47's net.minecraftforge.common.capabilities.CapabilityManager: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new ConcurrentHashMap<>();

    private CapabilityManager() {
    }

    /** One capability per type named by the token's type argument, however many tokens ask for it. */
    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return (Capability<T>) CAPABILITIES.computeIfAbsent(type.typeName(), Capability::new);
    }
}
