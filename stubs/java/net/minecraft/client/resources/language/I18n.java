// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.language.I18n: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {
    }

    /** exists: true only for keys of the active language. */
    public static boolean m_118936_(String key) {
        return Language.getInstance().has(key);
    }

    /** get: formats the translation (or the key itself) with the arguments. */
    public static String m_118938_(String key, Object... args) {
        String value = Language.getInstance().getOrDefault(key);
        try {
            return String.format(value, args);
        } catch (IllegalFormatException exception) {
            return "Format error: " + value;
        }
    }
}
