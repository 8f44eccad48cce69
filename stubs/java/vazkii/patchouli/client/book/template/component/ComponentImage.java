// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.template.component.ComponentImage: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.template.component;

import vazkii.patchouli.client.book.template.TemplateComponent;

public class ComponentImage extends TemplateComponent {
    public String image;
}
