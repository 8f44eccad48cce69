package com.renrevik.nomorebook.client.patchouli;

import java.util.List;

/**
 * One outline node as PatchouliOutlineBuilder builds it: a category holds its subcategories and
 * entries as children, an entry has none.
 */
public record PatchouliOutlineNode(String nodeId, String label, List<PatchouliOutlineNode> children) {
}
