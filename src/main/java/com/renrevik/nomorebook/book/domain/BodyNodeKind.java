/*
 * Kinds of text block a BodyNode can carry; BodyNode falls back to PARAGRAPH when given none.
 */
package com.renrevik.nomorebook.book.domain;

public enum BodyNodeKind {
    TITLE,
    PARAGRAPH,
    BULLET_LIST
}
