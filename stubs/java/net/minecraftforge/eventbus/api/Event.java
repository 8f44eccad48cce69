// Stand-in for Forge 47's net.minecraftforge.eventbus.api.Event: only what NoMoreBook needs (see README, stubs/).
package net.minecraftforge.eventbus.api;

public class Event {
    public Event() {
    }
}
