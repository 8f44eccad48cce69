// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.page.PageMultiblock: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.page;

import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.api.IMultiblock;
import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.client.book.page.abstr.PageWithText;
import vazkii.patchouli.common.multiblock.AbstractMultiblock;
import vazkii.patchouli.common.multiblock.MultiblockRegistry;
import vazkii.patchouli.common.multiblock.SerializedMultiblock;

public class PageMultiblock extends PageWithText {
    String name;
    ResourceLocation multiblockId;
    SerializedMultiblock serializedMultiblock;
    private transient AbstractMultiblock multiblockObj;

    /**
     * Host side: {@code multiblockId} is the JSON {@code multiblock_id}, {@code serializedMultiblock} the inline
     * {@code multiblock}. As when Patchouli builds the page, the multiblock object is taken from the registry
     * (multiblock_id) or else built from the inline form; it stays null when neither gives one.
     */
    public PageMultiblock(IVariable text, String name, ResourceLocation multiblockId, SerializedMultiblock serializedMultiblock) {
        super(text);
        this.name = name;
        this.multiblockId = multiblockId;
        this.serializedMultiblock = serializedMultiblock;
        if (multiblockId != null) {
            IMultiblock registered = MultiblockRegistry.MULTIBLOCKS.get(multiblockId);
            if (registered instanceof AbstractMultiblock abstractMultiblock) {
                this.multiblockObj = abstractMultiblock;
            }
        }
        if (this.multiblockObj == null && serializedMultiblock != null) {
            this.multiblockObj = serializedMultiblock.toMultiblock();
        }
    }
}
