// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.page.abstr.PageWithText: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.page.abstr;

import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.client.book.BookPage;

/** Declares {@code text} only: any other field here would show up as a detail line in the mod's field walk. */
public abstract class PageWithText extends BookPage {
    protected IVariable text;

    /** Host side: {@code text} null when the page JSON has none. */
    protected PageWithText(IVariable text) {
        this.text = text;
    }
}
