// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.page.PageText: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.page;

import vazkii.patchouli.api.IVariable;
import vazkii.patchouli.client.book.page.abstr.PageWithText;

public class PageText extends PageWithText {
    String title;

    /** Host side. */
    public PageText(IVariable text, String title) {
        super(text);
        this.title = title;
    }
}
