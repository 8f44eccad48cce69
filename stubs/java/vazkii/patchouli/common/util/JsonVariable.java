// Host-side part of the stand-in Patchouli (see README, stubs/): the IVariable implementation, wrapping one JSON value.
package vazkii.patchouli.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import vazkii.patchouli.api.IVariable;

public final class JsonVariable implements IVariable {
    private static final Gson GSON = new Gson();

    private final JsonElement value;

    public JsonVariable(JsonElement value) {
        this.value = value == null ? JsonNull.INSTANCE : value;
    }

    @Override
    public JsonElement unwrap() {
        return value;
    }

    @Override
    public <T> T as(Class<T> clazz) {
        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        if (clazz == String.class) {
            return clazz.cast(asString(""));
        }
        return GSON.fromJson(value, clazz);
    }
}
