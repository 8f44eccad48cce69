// Stand-in for Forge 47's net.minecraftforge.common.capabilities.Capability: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public class Capability<T> {
    Capability(String name) {
    }

    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }
}
