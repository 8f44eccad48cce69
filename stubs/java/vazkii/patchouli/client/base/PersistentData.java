// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.base.PersistentData: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.base;

public final class PersistentData {

    private PersistentData() {
    }

    /** Parameter type only. */
    public static final class Bookmark {
    }
}
