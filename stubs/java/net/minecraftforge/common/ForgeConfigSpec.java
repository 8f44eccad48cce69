// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec: only what NoMoreBook calls (see README, stubs/).
package net.minecraftforge.common;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private ForgeConfigSpec() {
    }

    public static class Builder {
        public Builder() {
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec();
        }
    }
}
