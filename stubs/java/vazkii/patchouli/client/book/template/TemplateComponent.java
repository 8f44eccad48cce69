// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.template.TemplateComponent: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.template;

import com.google.gson.JsonObject;

import vazkii.patchouli.api.IComponentProcessor;

public abstract class TemplateComponent {
    public int x;
    public int y;
    /** The component's JSON as loaded (null for components built in code). */
    public transient JsonObject sourceObject;

    /** Visible: the stand-in's components have no group or guard. */
    public boolean getVisibleStatus(IComponentProcessor processor) {
        return true;
    }
}
