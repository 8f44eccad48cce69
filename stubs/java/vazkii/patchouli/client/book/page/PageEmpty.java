// Stand-in for Patchouli 1.20.1's vazkii.patchouli.client.book.page.PageEmpty: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.client.book.page;

import vazkii.patchouli.client.book.BookPage;

public class PageEmpty extends BookPage {
}
