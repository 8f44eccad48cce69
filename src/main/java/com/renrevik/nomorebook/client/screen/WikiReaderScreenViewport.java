/*
 * Integer geometry for the reader's scrollable panels: where content starts under a scroll offset,
 * which text lines fall inside the viewport, and how tall a card may be before the viewport
 * bottom. It also computes scroll limits, shadow flags and scrollbar thumb size and position. Each
 * scroll value is clamped to 0..max, where max is content height minus viewport height, and
 * scrollOffsetForThumb maps a dragged thumb back to an offset.
 */
package com.renrevik.nomorebook.client.screen;

final class WikiReaderScreenViewport {
    private WikiReaderScreenViewport() {
    }

    static int contentTop(WikiReaderScreenLayout.Panel panel, int padding, int scrollOffset) {
        // Negative offsets count as 0, so content never starts below the panel top plus padding.
        return panel.top() + padding - Math.max(0, scrollOffset);
    }

    static VisibleTextWindow visibleTextWindow(int startY, int viewportTop, int viewportBottom, int lineStep, int totalLines) {
        if (totalLines <= 0 || lineStep <= 0 || viewportBottom <= viewportTop) {
            return new VisibleTextWindow(0, 0, startY);
        }
        int firstLineIndex = Math.max(0, Math.floorDiv(viewportTop - startY, lineStep));
        int visibleLineCount = 0;
        while (firstLineIndex + visibleLineCount < totalLines
                && startY + (firstLineIndex + visibleLineCount) * lineStep < viewportBottom) {
            visibleLineCount++;
        }
        return new VisibleTextWindow(firstLineIndex, visibleLineCount, startY + (firstLineIndex * lineStep));
    }

    static int clampCardHeight(int y, int desiredHeight, int viewportBottom) {
        // For example, y 150, desired 40 and bottom 170 give 20; a card starting at or past the
        // bottom gets 0.
        return Math.max(0, Math.min(desiredHeight, viewportBottom - y));
    }

    static int maxScrollOffset(int viewportHeight, int contentHeight) {
        // Negative inputs count as 0; viewport 100 with content 400 gives 300, and content that
        // fits gives 0.
        return Math.max(0, Math.max(0, contentHeight) - Math.max(0, viewportHeight));
    }

    static int clampScrollOffset(int scrollOffset, int maxOffset) {
        return Math.max(0, Math.min(scrollOffset, Math.max(0, maxOffset)));
    }

    static ScrollFeedback scrollFeedback(int viewportHeight, int contentHeight, int scrollOffset) {
        int maxOffset = maxScrollOffset(viewportHeight, contentHeight);
        int clampedOffset = clampScrollOffset(scrollOffset, maxOffset);
        return new ScrollFeedback(
                clampedOffset,
                maxOffset,
                clampedOffset > 0,
                clampedOffset < maxOffset
        );
    }

    static ScrollbarMetrics scrollbarMetrics(int viewportHeight, int contentHeight, int scrollOffset, int minThumbHeight) {
        int trackHeight = Math.max(0, viewportHeight);
        ScrollFeedback feedback = scrollFeedback(viewportHeight, contentHeight, scrollOffset);
        if (trackHeight <= 0 || feedback.maxOffset() <= 0) {
            return new ScrollbarMetrics(feedback.clampedOffset(), feedback.maxOffset(), 0, trackHeight, trackHeight, false);
        }
        // With track 100, content 400, offset 150 and min 10: max offset is 300, thumb is max(10,
        // round(100*100/400)=25) = 25, travel is 75, and top is round(150/300*75) = 38. The thumb
        // is never shorter than 8 and is capped at the track height.
        int thumbHeight = Math.max(
                Math.max(8, minThumbHeight),
                Math.round((float) trackHeight * trackHeight / Math.max(trackHeight, contentHeight))
        );
        thumbHeight = Math.min(trackHeight, thumbHeight);
        int thumbTravel = Math.max(0, trackHeight - thumbHeight);
        int thumbTop = thumbTravel == 0
                ? 0
                : Math.round((float) feedback.clampedOffset() / feedback.maxOffset() * thumbTravel);
        return new ScrollbarMetrics(
                feedback.clampedOffset(),
                feedback.maxOffset(),
                thumbTop,
                thumbHeight,
                trackHeight,
                true
        );
    }

    /**
     * This inverts the thumbTop mapping with rounding, so it is not exact: thumb top 38 on a
     * travel of 75 with max 300 gives 152, not the 150 that produced it. Hidden or immovable
     * thumbs give 0.
     */
    static int scrollOffsetForThumb(ScrollbarMetrics metrics, int thumbTop) {
        if (metrics == null || !metrics.visible() || metrics.maxOffset() <= 0) {
            return 0;
        }
        int thumbTravel = Math.max(0, metrics.trackHeight() - metrics.thumbHeight());
        if (thumbTravel <= 0) {
            return 0;
        }
        int clampedThumbTop = clampScrollOffset(thumbTop, thumbTravel);
        return Math.round((float) clampedThumbTop / thumbTravel * metrics.maxOffset());
    }

    record VisibleTextWindow(int firstLineIndex, int visibleLineCount, int firstLineY) {
    }

    /**
     * The top shadow shows once scrolled past the start, and the bottom shadow shows while more
     * content lies below.
     */
    record ScrollFeedback(int clampedOffset, int maxOffset, boolean showTopShadow, boolean showBottomShadow) {
    }

    record ScrollbarMetrics(int clampedOffset, int maxOffset, int thumbTop, int thumbHeight, int trackHeight,
                            boolean visible) {
    }

}
