// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.multiblock.MultiblockRegistry: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.common.multiblock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.api.IMultiblock;

public final class MultiblockRegistry {
    public static final Map<ResourceLocation, IMultiblock> MULTIBLOCKS = new ConcurrentHashMap<>();

    private MultiblockRegistry() {
    }
}
