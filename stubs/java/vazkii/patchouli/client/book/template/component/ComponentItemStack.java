// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.template.component.ComponentItemStack: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.template.component;

import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.client.book.template.TemplateComponent;

public class ComponentItemStack extends TemplateComponent {
    private transient ItemStack[] items;

    /** Host side: the stacks the component cycles through. */
    public ComponentItemStack(ItemStack... items) {
        this.items = items;
    }
}
