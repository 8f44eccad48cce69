package com.renrevik.nomorebook;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The COMMON config spec registered by NoMoreBook. The mod reads no values from it yet.
 */
public final class Config {
    public static final ForgeConfigSpec SPEC = new ForgeConfigSpec.Builder().build();

    private Config() {
    }
}
