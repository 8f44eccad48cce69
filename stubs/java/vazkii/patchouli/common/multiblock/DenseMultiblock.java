// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.multiblock.DenseMultiblock: host side, the multiblock a
// serialized pattern builds (see README, stubs/). Blocks are not modelled, only the size.
package vazkii.patchouli.common.multiblock;

import net.minecraft.core.Vec3i;

public class DenseMultiblock extends AbstractMultiblock {
    private final Vec3i size;

    /** {@code pattern[layer][row]}, each row a string with one character per block. */
    public DenseMultiblock(String[][] pattern) {
        if (pattern == null || pattern.length == 0 || pattern[0] == null || pattern[0].length == 0 || pattern[0][0] == null) {
            throw new IllegalArgumentException("Multiblock pattern is empty");
        }
        int rows = pattern[0].length;
        int columns = pattern[0][0].length();
        for (String[] layer : pattern) {
            if (layer == null || layer.length != rows) {
                throw new IllegalArgumentException("Multiblock layers differ in row count");
            }
            for (String row : layer) {
                if (row == null || row.length() != columns) {
                    throw new IllegalArgumentException("Multiblock rows differ in length");
                }
            }
        }
        this.size = new Vec3i(columns, pattern.length, rows);
    }

    @Override
    public Vec3i getSize() {
        return size;
    }
}
