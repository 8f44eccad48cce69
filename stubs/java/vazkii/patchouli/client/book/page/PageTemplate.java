// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.page.PageTemplate: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.page;

import vazkii.patchouli.client.book.BookPage;
import vazkii.patchouli.client.book.template.BookTemplate;

public class PageTemplate extends BookPage {
    private transient BookTemplate template;

    /** Host side. */
    public PageTemplate(BookTemplate template) {
        this.template = template;
    }
}
