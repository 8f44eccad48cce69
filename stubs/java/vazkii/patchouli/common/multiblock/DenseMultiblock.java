// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.multiblock.DenseMultiblock: host side, the multiblock a
// serialized pattern builds (see README, stubs/). Blocks are not modelled, only the size.
package vazkii.patchouli.common.multiblock;

import net.minecraft.core.Vec3i;

public class DenseMultiblock extends AbstractMultiblock {
    private final Vec3i size;

    /** {@code pattern[layer][row]}, each row a string with one character per block. */
    public DenseMultiblock(String[][] pattern) {
        this.size = new Vec3i(pattern[0][0].length(), pattern.length, pattern[0].length);
    }

    @Override
    public Vec3i getSize() {
        return size;
    }
}
