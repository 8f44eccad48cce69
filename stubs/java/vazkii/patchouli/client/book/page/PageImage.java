// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.page.PageImage: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.page;

import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.client.book.page.abstr.PageWithText;

public class PageImage extends PageWithText {
    ResourceLocation[] images;
    String title;

    /** Host side. */
    public PageImage(IVariable text, String title, ResourceLocation[] images) {
        super(text);
        this.title = title;
        this.images = images;
    }
}
