/*
 * Checks the toStableMap text of body, missing-resource and table-of-contents nodes and of library
 * entries once null or blank fields get their defaults, and that a blank required id is rejected.
 */
package com.renrevik.nomorebook.book.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class StableMapsTest {
    @Test
    void nodesAndLibraryEntriesWriteTheirStableMapsWithDefaultsFilledIn() {
        // A null kind becomes PARAGRAPH and the text is trimmed.
        assertEquals("{type=body, kind=PARAGRAPH, text=Hello}", new BodyNode(null, "  Hello ").toStableMap().toString());
        // A blank fallback becomes "Missing resource: " followed by the trimmed id.
        assertEquals("{type=missing_resource, resourceId=sample:map, fallbackText=Missing resource: sample:map}",
                new MissingResourceNode(" sample:map ", " ").toStableMap().toString());
        // A null label falls back to the node id, and null children become an empty list.
        assertEquals("{nodeId=root, label=root, children=[{nodeId=leaf, label=Leaf, children=[]}]}",
                new TableOfContentsNode("root", null, List.of(new TableOfContentsNode("leaf", "Leaf", null))).toStableMap().toString());
        // The display name falls back to the book id, the source to patchouli, the unlock time to
        // EPOCH and the version tag to "unversioned".
        assertEquals("{bookId=sample:guide, displayName=sample:guide, source=patchouli, unlockedAt=1970-01-01T00:00:00Z,"
                + " versionTag=unversioned}", new BookLibraryEntry("sample:guide", null, null, null, null).toStableMap().toString());

        assertThrows(IllegalArgumentException.class, () -> new MissingResourceNode(" ", "text"));
        assertThrows(IllegalArgumentException.class, () -> new TableOfContentsNode("", "label", null));
    }
}
