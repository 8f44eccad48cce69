// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.template.component.ComponentCustom: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.template.component;

import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.client.book.template.TemplateComponent;

public class ComponentCustom extends TemplateComponent {
    String clazz;
    private transient ICustomComponent callbacks;

    /** Host side: {@code clazz} is the class name from the JSON, {@code callbacks} its instance (may be null). */
    public ComponentCustom(String clazz, ICustomComponent callbacks) {
        this.clazz = clazz;
        this.callbacks = callbacks;
    }
}
