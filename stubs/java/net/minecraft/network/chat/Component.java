// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.network.chat;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

public interface Component extends FormattedText {
    /** literal. */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable: resolved through the active language when read. */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, null, new Object[0]);
    }

    /** Literal text, translation (with arguments) or nothing, then the siblings. */
    @Override
    String getString();

    class Serializer {
        private Serializer() {
        }

        /** fromJsonLenient: reads one lenient JSON value, ignores trailing text; JSON null gives null. */
        public static MutableComponent m_130714_(String json) {
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.setLenient(true);
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonNull() ? null : deserialize(element);
        }

        private static MutableComponent deserialize(JsonElement json) {
            if (json.isJsonPrimitive()) {
                return MutableComponent.literal(json.getAsString());
            }
            if (json.isJsonArray()) {
                MutableComponent result = null;
                for (JsonElement element : json.getAsJsonArray()) {
                    MutableComponent part = deserialize(element);
                    if (result == null) {
                        result = part;
                    } else {
                        result.m_7220_(part);
                    }
                }
                return result;
            }
            if (!json.isJsonObject()) {
                throw new JsonParseException("Don't know how to turn " + json + " into a Component");
            }
            JsonObject object = json.getAsJsonObject();
            MutableComponent result;
            if (object.has("text")) {
                result = MutableComponent.literal(asString(object.get("text"), "text"));
            } else if (object.has("translate")) {
                String key = asString(object.get("translate"), "translate");
                String fallback = object.has("fallback") ? asString(object.get("fallback"), "fallback") : null;
                List<Object> args = new ArrayList<>();
                if (object.has("with")) {
                    if (!object.get("with").isJsonArray()) {
                        throw new JsonParseException("Expected with to be a JsonArray");
                    }
                    for (JsonElement arg : object.getAsJsonArray("with")) {
                        MutableComponent argument = deserialize(arg);
                        args.add(argument.isPlainLiteral() ? argument.getString() : argument);
                    }
                }
                result = MutableComponent.translatable(key, fallback, args.toArray());
            } else {
                throw new JsonParseException("Don't know how to turn " + json + " into a Component");
            }
            if (object.has("extra")) {
                if (!object.get("extra").isJsonArray()) {
                    throw new JsonParseException("Expected extra to be a JsonArray");
                }
                JsonArray extra = object.getAsJsonArray("extra");
                if (extra.isEmpty()) {
                    throw new JsonParseException("Unexpected empty array of components");
                }
                for (JsonElement element : extra) {
                    result.m_7220_(deserialize(element));
                }
            }
            return result;
        }

        private static String asString(JsonElement element, String name) {
            if (!element.isJsonPrimitive()) {
                throw new JsonParseException("Expected " + name + " to be a string, was " + element);
            }
            return element.getAsString();
        }
    }
}
