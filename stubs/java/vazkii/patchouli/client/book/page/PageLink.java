// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.page.PageLink: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.page;

import vazkii.patchouli.api.IVariable;

public class PageLink extends PageText {
    String url;
    IVariable linkText;

    /** Host side: {@code linkText} is the JSON {@code link_text}. */
    public PageLink(IVariable text, String title, String url, IVariable linkText) {
        super(text, title);
        this.url = url;
        this.linkText = linkText;
    }
}
