// Stand-in for Minecraft 1.20.1's net.minecraft.Util: only what NoMoreBook calls (see README, stubs/).
package net.minecraft;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class Util {
    /** Host side: every URI passed to {@link OS#m_137648_(URI)}, in order. Nothing is ever launched. */
    public static final List<URI> OPENED_URIS = new CopyOnWriteArrayList<>();

    private Util() {
    }

    public static OS m_137581_() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        if (name.contains("solaris") || name.contains("sunos")) {
            return OS.SOLARIS;
        }
        if (name.contains("linux") || name.contains("unix")) {
            return OS.LINUX;
        }
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** Records the URI in {@link Util#OPENED_URIS}. */
        public void m_137648_(URI uri) {
            OPENED_URIS.add(uri);
        }
    }
}
