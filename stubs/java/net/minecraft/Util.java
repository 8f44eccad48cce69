// Stand-in for Minecraft 1.20.1's net.minecraft.Util: only what NoMoreBook calls (see README, stubs/).
package net.minecraft;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Util {
    /** Host side: every URI passed to {@link OS#m_137648_(URI)}, in order. Nothing is ever launched. */
    public static final List<URI> OPENED_URIS = new CopyOnWriteArrayList<>();

    private Util() {
    }

    /** getPlatform: the stand-in tells no systems apart, as each would only record the URI. */
    public static OS m_137581_() {
        return OS.UNKNOWN;
    }

    public enum OS {
        UNKNOWN;

        /** Records the URI in {@link Util#OPENED_URIS}. */
        public void m_137648_(URI uri) {
            OPENED_URIS.add(uri);
        }
    }
}
