// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.template.component.ComponentEntity: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.template.component;

import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.client.book.template.TemplateComponent;

public class ComponentEntity extends TemplateComponent {
    public IVariable entityId;
}
