// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The active translation table (en_us). */
public class Language {
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = Map.copyOf(entries);
    }

    /** The active language; on first use it loads minecraft and nomorebook from the classpath. */
    public static Language getInstance() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    loadFromClasspath("minecraft", "nomorebook");
                }
                current = instance;
            }
        }
        return current;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** Host side: makes the entries of {@code assets/<ns>/lang/en_us.json} for each namespace active; missing files are skipped. */
    public static void loadFromClasspath(String... namespaces) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Map<String, String> entries = new LinkedHashMap<>();
        for (String namespace : namespaces) {
            try (InputStream stream = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (stream == null) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                        String value = UNSUPPORTED_FORMAT.matcher(entry.getValue().getAsString()).replaceAll("%$1s");
                        entries.put(entry.getKey(), value);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        setEntries(entries);
    }

    /** Host side: makes exactly these entries the active language. */
    public static void setEntries(Map<String, String> entries) {
        instance = new Language(entries);
    }
}
