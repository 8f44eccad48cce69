/*
 * Keeps per-thread nesting counters that mark when rendering runs inside an embedded view, with
 * the page filler suppressed, or with background elements suppressed. Callers wrap work in a
 * with... method, which raises a counter for the duration of the action, and render code queries
 * the matching suppress... flag. Because the counters are thread-local, scopes on one thread do
 * not affect another.
 */
package com.renrevik.nomorebook.client.patchouli;

import java.util.function.Supplier;

public final class PatchouliEmbeddedRenderBridge {
    /**
     * Depth counters rather than booleans let scopes nest: when an inner scope exits, the outer
     * scope's flag stays on.
     */
    private static final ThreadLocal<Integer> EMBEDDED_RENDER_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<Integer> SUPPRESSED_PAGE_FILLER_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<Integer> SUPPRESSED_BACKGROUND_ELEMENTS_DEPTH = ThreadLocal.withInitial(() -> 0);

    private PatchouliEmbeddedRenderBridge() {
    }

    /**
     * Each Runnable overload adapts to the Supplier form by returning null.
     */
    public static void withEmbeddedRender(Runnable action) {
        withEmbeddedRender(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T withEmbeddedRender(Supplier<T> action) {
        EMBEDDED_RENDER_DEPTH.set(EMBEDDED_RENDER_DEPTH.get() + 1);
        try {
            return action.get();
        } finally {
            exitDepth(EMBEDDED_RENDER_DEPTH);
        }
    }

    public static void withSuppressedPageFiller(Runnable action) {
        withSuppressedPageFiller(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T withSuppressedPageFiller(Supplier<T> action) {
        SUPPRESSED_PAGE_FILLER_DEPTH.set(SUPPRESSED_PAGE_FILLER_DEPTH.get() + 1);
        try {
            return action.get();
        } finally {
            exitDepth(SUPPRESSED_PAGE_FILLER_DEPTH);
        }
    }

    /**
     * Background suppression is driven by the embedded-render counter, not by a counter of its
     * own.
     */
    public static boolean suppressBackground() {
        return EMBEDDED_RENDER_DEPTH.get() > 0;
    }

    public static boolean suppressPageFiller() {
        return SUPPRESSED_PAGE_FILLER_DEPTH.get() > 0;
    }

    public static void withSuppressedBackgroundElements(Runnable action) {
        withSuppressedBackgroundElements(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T withSuppressedBackgroundElements(Supplier<T> action) {
        SUPPRESSED_BACKGROUND_ELEMENTS_DEPTH.set(SUPPRESSED_BACKGROUND_ELEMENTS_DEPTH.get() + 1);
        try {
            return action.get();
        } finally {
            exitDepth(SUPPRESSED_BACKGROUND_ELEMENTS_DEPTH);
        }
    }

    public static boolean suppressBackgroundElements() {
        return SUPPRESSED_BACKGROUND_ELEMENTS_DEPTH.get() > 0;
    }

    // Leaves one nesting level; the thread-local is dropped once the outermost scope exits.
    private static void exitDepth(ThreadLocal<Integer> depthHolder) {
        // The value is clamped at zero, so an unmatched exit cannot drive the count negative;
        // depth 2 becomes 1 and stays stored, while depth 1 becomes 0 and the next read returns 0
        // from the initial supplier.
        int depth = Math.max(0, depthHolder.get() - 1);
        if (depth == 0) {
            depthHolder.remove();
        } else {
            depthHolder.set(depth);
        }
    }
}
