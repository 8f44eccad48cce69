// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterKeyMappingsEvent: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        mappings.add(key);
    }

    /** Host side: the mappings registered during this event, in order. */
    public List<KeyMapping> getMappings() {
        return Collections.unmodifiableList(mappings);
    }
}
