// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * A fixed-width font: every character is 6 px wide, lines are 9 px high.
 */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int f_92714_ = 9;

    /** Host side. */
    public Font() {
    }

    /** width */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /**
     * split: breaks at each '\n' (consumed), then wraps each line at the last space that keeps it within
     * the width (the space is consumed) or, for a word longer than the width, inside the word.
     * "" gives no lines; a trailing '\n' gives one extra empty line.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        String string = text instanceof Component component ? component.getString() : String.valueOf(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        if (string.isEmpty()) {
            return lines;
        }
        int maxChars = Math.max(1, width / CHAR_WIDTH);
        int start = 0;
        while (true) {
            int newline = string.indexOf('\n', start);
            wrap(newline < 0 ? string.substring(start) : string.substring(start, newline), maxChars, lines);
            if (newline < 0) {
                return lines;
            }
            start = newline + 1;
        }
    }

    private static void wrap(String line, int maxChars, List<FormattedCharSequence> lines) {
        if (line.isEmpty()) {
            lines.add(new Line(""));
            return;
        }
        int index = 0;
        while (index < line.length()) {
            if (line.length() - index <= maxChars) {
                lines.add(new Line(line.substring(index)));
                return;
            }
            int limit = index + maxChars;
            int space = line.lastIndexOf(' ', limit);
            if (space > index) {
                lines.add(new Line(line.substring(index, space)));
                index = space + 1;
            } else {
                lines.add(new Line(line.substring(index, limit)));
                index = limit;
            }
        }
    }

    private record Line(String text) implements FormattedCharSequence {
    }
}
