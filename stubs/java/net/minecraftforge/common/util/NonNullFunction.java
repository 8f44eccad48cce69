// Stand-in for Forge 47's net.minecraftforge.common.util.NonNullFunction: only what NoMoreBook uses (see README, stubs/).
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
