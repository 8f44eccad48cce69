// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.network.chat;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
                // An empty array gives null in this stub, unlike Minecraft, which throws
                // JsonParseException.
                return result;
            }
            JsonObject object = json.getAsJsonObject();
            MutableComponent result;
            if (object.has("text")) {
                result = MutableComponent.literal(object.get("text").getAsString());
            } else {
                // An object with neither text nor translate fails here with NullPointerException,
                // unlike Minecraft, which throws JsonParseException; style keys such as color are
                // ignored here.
                String key = object.get("translate").getAsString();
                String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
                List<Object> args = new ArrayList<>();
                if (object.has("with")) {
                    for (JsonElement arg : object.getAsJsonArray("with")) {
                        MutableComponent argument = deserialize(arg);
                        args.add(argument.isPlainLiteral() ? argument.getString() : argument);
                    }
                }
                result = MutableComponent.translatable(key, fallback, args.toArray());
            }
            if (object.has("extra")) {
                for (JsonElement element : object.getAsJsonArray("extra")) {
                    result.m_7220_(deserialize(element));
                }
            }
            return result;
        }
    }
}
