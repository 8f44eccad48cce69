/*
 * Splits the screen into a full-width header strip and, below it, an outline column on the left
 * and a body panel on the right, each given as a Panel of position and size. Margins, gap and
 * header height are fixed. The outline takes a third of the usable width, held between 120 and
 * 196, and the other widths and heights are clamped at 0.
 */
package com.renrevik.nomorebook.client.screen;

public record WikiReaderScreenLayout(
        Panel header,
        Panel outline,
        Panel body
) {
    private static final int FRAME_MARGIN = 14;
    private static final int PANEL_GAP = 10;
    private static final int HEADER_HEIGHT = 78;
    private static final int OUTLINE_WIDTH = 196;

    public static WikiReaderScreenLayout create(int width, int height) {
        int usableWidth = Math.max(0, width - FRAME_MARGIN * 2);
        int contentTop = FRAME_MARGIN + HEADER_HEIGHT + PANEL_GAP;
        int contentHeight = Math.max(0, height - contentTop - FRAME_MARGIN);
        // Example at width 400: the usable width is 372 and a third is 124, which lies in range,
        // so the body starts at 148 and is 238 wide; content starts 102 from the top.
        int outlineWidth = Math.min(OUTLINE_WIDTH, Math.max(120, usableWidth / 3));
        int bodyLeft = FRAME_MARGIN + outlineWidth + PANEL_GAP;
        int bodyWidth = Math.max(0, width - bodyLeft - FRAME_MARGIN);
        return new WikiReaderScreenLayout(
                new Panel(FRAME_MARGIN, FRAME_MARGIN, usableWidth, HEADER_HEIGHT),
                new Panel(FRAME_MARGIN, contentTop, outlineWidth, contentHeight),
                new Panel(bodyLeft, contentTop, bodyWidth, contentHeight)
        );
    }

    public record Panel(int left, int top, int width, int height) {
        public int right() {
            return left + width;
        }

        public int bottom() {
            return top + height;
        }
    }
}
