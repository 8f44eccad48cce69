// Host-side part of the stand-in Patchouli (see README, stubs/), not a Patchouli class: the page the book loader builds
// for every page type it does not model (crafting, spotlight, entity, ...). It declares no fields, so everything the
// mod learns about such a page comes from its sourceObject JSON.
package vazkii.patchouli.client.book.page;

import vazkii.patchouli.client.book.BookPage;

public class PageUnknown extends BookPage {
}
