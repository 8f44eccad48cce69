// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.multiblock.AbstractMultiblock: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.common.multiblock;

import vazkii.patchouli.api.IMultiblock;

public abstract class AbstractMultiblock implements IMultiblock {
}
