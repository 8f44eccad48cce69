// Stand-in for Forge 47's net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    private final List<Class<?>> registered = new ArrayList<>();

    public RegisterCapabilitiesEvent() {
    }

    public <T> void register(Class<T> type) {
        registered.add(type);
    }
}
