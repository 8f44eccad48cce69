// Stand-in for Patchouli 1.20.1's vazkii.patchouli.api.IVariable: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.api;

import com.google.gson.JsonElement;

public interface IVariable {

    /** The JSON value this variable holds. */
    JsonElement unwrap();

    <T> T as(Class<T> clazz);

    /** The value as text: JSON null gives {@code def}, a primitive its string form, anything else its JSON text. */
    default String asString(String def) {
        JsonElement value = unwrap();
        if (value == null || value.isJsonNull()) {
            return def;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
