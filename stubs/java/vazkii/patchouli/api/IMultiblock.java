// Stand-in for Patchouli 1.20.1's vazkii.patchouli.api.IMultiblock: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.api;

import net.minecraft.core.Vec3i;

public interface IMultiblock {

    Vec3i getSize();
}
