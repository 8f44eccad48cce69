// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig: only what NoMoreBook uses (see README, stubs/).
package net.minecraftforge.fml.config;

public class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
