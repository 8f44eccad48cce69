// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.template.BookTemplate: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.template;

import java.util.ArrayList;
import java.util.List;

import vazkii.patchouli.api.IComponentProcessor;

public class BookTemplate {
    List<TemplateComponent> components;
    transient IComponentProcessor processor;

    /** Host side: {@code processor} may be null. */
    public BookTemplate(List<TemplateComponent> components, IComponentProcessor processor) {
        this.components = new ArrayList<>(components);
        this.processor = processor;
    }
}
