// Host-side part of the stand-in Patchouli (see README, stubs/): the IVariable implementation, wrapping one JSON value.
package vazkii.patchouli.common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import vazkii.patchouli.api.IVariable;

public final class JsonVariable implements IVariable {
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
        return clazz.cast(value);
    }
}
