// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.BookContents: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class BookContents {
    public final Map<ResourceLocation, BookCategory> categories = new LinkedHashMap<>();
    public final Map<ResourceLocation, BookEntry> entries = new LinkedHashMap<>();
    private boolean errored;

    public boolean isErrored() {
        return errored;
    }

    /** Host side: the loader sets it when a category or entry of the book failed to load. */
    public void setErrored(boolean errored) {
        this.errored = errored;
    }
}
