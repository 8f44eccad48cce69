/*
 * Sealed content-node contract: only BodyNode and MissingResourceNode implement it, each supplying
 * a type tag and a map form.
 */
package com.renrevik.nomorebook.book.domain;

import java.util.Map;

public sealed interface BookContentNode permits BodyNode, MissingResourceNode {
    String nodeType();

    Map<String, Object> toStableMap();
}
