// Stand-in for Forge 47's net.minecraftforge.fml.config.IConfigSpec: only what NoMoreBook needs (see README, stubs/).
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
