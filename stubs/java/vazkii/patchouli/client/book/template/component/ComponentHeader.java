// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.template.component.ComponentHeader: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.template.component;

import net.minecraft.network.chat.Component;

import vazkii.patchouli.client.book.template.TemplateComponent;

public class ComponentHeader extends TemplateComponent {
    transient Component actualText;

    /** Host side: the resolved header text. */
    public ComponentHeader(Component actualText) {
        this.actualText = actualText;
    }
}
