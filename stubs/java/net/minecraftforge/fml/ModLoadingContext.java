// Stand-in for Forge 47's net.minecraftforge.fml.ModLoadingContext: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final Map<ModConfig.Type, IConfigSpec<?>> configs = new LinkedHashMap<>();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        // The spec is only kept here; Forge wraps it in a ModConfig for its mod.
        configs.put(type, spec);
    }
}
