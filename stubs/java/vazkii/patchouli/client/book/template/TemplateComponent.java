// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.template.TemplateComponent: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.template;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import vazkii.patchouli.api.IComponentProcessor;
import vazkii.patchouli.api.IVariable;

public abstract class TemplateComponent {
    public int x;
    public int y;
    /** The component's JSON as loaded (null for components built in code). */
    public transient JsonObject sourceObject;
    /** Processor group this component belongs to, or null. */
    public String group;
    /** Shown only when this value is truthy (null: no guard). */
    public IVariable guard;

    /**
     * Visible unless the processor rejects the component's group ({@code allowRender}) or the guard is falsy
     * (JSON null, false, 0, "", "false").
     */
    public boolean getVisibleStatus(IComponentProcessor processor) {
        if (processor != null && group != null && !group.isEmpty() && !processor.allowRender(group)) {
            return false;
        }
        return guard == null || isTruthy(guard.unwrap());
    }

    private static boolean isTruthy(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return false;
        }
        if (!value.isJsonPrimitive()) {
            return true;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsDouble() != 0;
        }
        String text = primitive.getAsString();
        return !text.isEmpty() && !text.equalsIgnoreCase("false");
    }
}
