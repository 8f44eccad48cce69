// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.handler.MultiblockVisualizationHandler: only what NoMoreBook
// calls (see README, stubs/). Nothing is shown in a world; the state is kept for the host to read.
package vazkii.patchouli.client.handler;

import net.minecraft.network.chat.Component;

import vazkii.patchouli.api.IMultiblock;
import vazkii.patchouli.client.base.PersistentData.Bookmark;

public final class MultiblockVisualizationHandler {
    /** Host side: whether a multiblock is being visualized, and which. */
    public static boolean hasMultiblock;
    public static IMultiblock multiblock;
    public static Component name;
    public static Bookmark bookmark;

    private MultiblockVisualizationHandler() {
    }

    /** With {@code flip} while one is shown, turns the visualization off; otherwise shows {@code multiblock}. */
    public static void setMultiblock(IMultiblock multiblock, Component name, Bookmark bookmark, boolean flip) {
        if (flip && hasMultiblock) {
            hasMultiblock = false;
            return;
        }
        MultiblockVisualizationHandler.multiblock = multiblock;
        MultiblockVisualizationHandler.name = name;
        MultiblockVisualizationHandler.bookmark = bookmark;
        hasMultiblock = multiblock != null;
    }
}
