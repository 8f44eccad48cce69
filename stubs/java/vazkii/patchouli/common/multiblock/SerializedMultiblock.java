// Stand-in for Patchouli 1.20.1's vazkii.patchouli.common.multiblock.SerializedMultiblock: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.common.multiblock;

public class SerializedMultiblock {
    String[][] pattern;

    /** Host side: the pattern of a page's inline {@code "multiblock"} object, {@code pattern[layer][row]}. */
    public SerializedMultiblock(String[][] pattern) {
        this.pattern = pattern;
    }

    public AbstractMultiblock toMultiblock() {
        return new DenseMultiblock(pattern);
    }
}
