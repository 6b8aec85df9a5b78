package pw.daum.daumui.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Line breaking over measured code points.
 *
 * <p>Lines break after a run of spaces; a word too long for a line is broken where it
 * overflows. Spaces never overflow: the spaces at a break stay at the end of the earlier line
 * (callers that show the line trim them). A line feed ends its line.</p>
 */
public final class Breaks {
    private Breaks() {}

    /**
     * Breaks measured code points into lines.
     *
     * <p>In field mode (text inputs) the ranges are contiguous and cover {@code [0, n]}: every
     * code point, line feeds included, lies on some line, so caret offsets map onto lines.
     * Otherwise a line feed belongs to no line. Empty text gives one empty line {@code [0, 0]},
     * and so does a line feed at the end, for the line after it.</p>
     *
     * @param cp    code points
     * @param w     width of each code point
     * @param width measure of every line after the first
     * @param first measure of the first line
     * @param field {@code true} for field mode
     * @return {@code [start, end)} code-point ranges, one per line
     */
    public static List<int[]> lines(int[] cp, float[] w, float width, float first, boolean field) {
        List<int[]> out = new ArrayList<>();
        int n = cp.length;
        int start = 0;
        // Where the line may break: just after the last space run, or -1 for nowhere yet.
        int after = -1;
        float x = 0;
        // Whether the last line ended at a line feed, which opens a line after it.
        boolean fed = false;
        for (int k = 0; k < n; k++) {
            int c = cp[k];
            fed = false;
            if (c == '\n') {
                out.add(new int[] {start, field ? k + 1 : k});
                start = k + 1;
                after = -1;
                x = 0;
                fed = true;
                continue;
            }
            if (c == ' ') {
                // Spaces hang past the measure, and a break may follow them.
                x += w[k];
                after = k + 1;
                continue;
            }
            float limit = out.isEmpty() ? first : width;
            // A line always takes at least one code point, so a glyph wider than the measure
            // still moves on.
            while (x + w[k] > limit && k > start) {
                // Break after the spaces when there are some, else inside the word.
                int end = after > start ? after : k;
                out.add(new int[] {start, end});
                start = end;
                after = -1;
                limit = width;
                // The code points between the break and k start the new line.
                x = 0;
                for (int i = start; i < k; i++) x += w[i];
            }
            x += w[k];
        }
        if (start < n || out.isEmpty() || fed) out.add(new int[] {start, n});
        return out;
    }
}
