package pw.daum.daumui.core;

import java.util.Arrays;

import pw.daum.daumui.api.Palette;

/**
 * Rounded-rectangle geometry as quads.
 *
 * <p>A shape is cut into horizontal bands whose left and right insets follow the corner arcs;
 * each band is one quad of four vertices (top-left, bottom-left, bottom-right, top-right), the
 * form the GUI pipeline draws. Colours run from the top colour to the bottom one.</p>
 */
public final class Shapes {
    /** Receives the vertices of a shape, four per quad. */
    public interface Sink {
        void vertex(float x, float y, int argb);
    }

    private Shapes() {}

    /**
     * A filled rounded rectangle with a vertical gradient.
     *
     * @param sink    vertex receiver
     * @param rTop    radius of the two top corners
     * @param rBottom radius of the two bottom corners
     * @param top     ARGB at the top edge
     * @param bottom  ARGB at the bottom edge
     */
    public static void round(Sink sink, float x, float y, float w, float h, float rTop, float rBottom,
            int top, int bottom) {
        if (!(w > 0 && h > 0)) return;
        float[] r = radii(w, h, rTop, rBottom);
        float[] rows = rows(h, r[0], r[1]);
        for (int i = 1; i < rows.length; i++) {
            float a = rows[i - 1], b = rows[i];
            if (b <= a) continue;
            float ia = inset(a, h, r[0], r[1]), ib = inset(b, h, r[0], r[1]);
            quad(sink, x + ia, x + ib, x + w - ib, x + w - ia, y + a, y + b,
                    Palette.mix(top, bottom, a / h), Palette.mix(top, bottom, b / h));
        }
    }

    /**
     * The outline of a rounded rectangle: a ring {@code t} thick inside its bounds, one colour.
     *
     * @param sink    vertex receiver
     * @param rTop    radius of the two top corners
     * @param rBottom radius of the two bottom corners
     * @param t       ring thickness
     * @param argb    ring colour
     */
    public static void outline(Sink sink, float x, float y, float w, float h, float rTop, float rBottom,
            float t, int argb) {
        if (!(w > 0 && h > 0 && t > 0)) return;
        float iw = w - 2 * t, ih = h - 2 * t;
        // A ring thicker than the shape is the whole shape.
        if (iw <= 0 || ih <= 0) {
            round(sink, x, y, w, h, rTop, rBottom, argb, argb);
            return;
        }
        float[] r = radii(w, h, rTop, rBottom);
        float[] in = radii(iw, ih, r[0] - t, r[1] - t);
        float[] outer = rows(h, r[0], r[1]);
        float[] inner = rows(ih, in[0], in[1]);
        // Bands break wherever either outline bends.
        float[] rows = Arrays.copyOf(outer, outer.length + inner.length);
        for (int i = 0; i < inner.length; i++) rows[outer.length + i] = inner[i] + t;
        Arrays.sort(rows);
        for (int i = 1; i < rows.length; i++) {
            float a = rows[i - 1], b = rows[i];
            if (b <= a) continue;
            float oa = inset(a, h, r[0], r[1]), ob = inset(b, h, r[0], r[1]);
            // The small slack absorbs rounding in the inner rows, which end at t and h - t.
            if (a >= t - 1e-4f && b <= h - t + 1e-4f) {
                // Beside the hole: a quad on each side, from the outer edge to the inner one.
                float ia = t + inset(a - t, ih, in[0], in[1]), ib = t + inset(b - t, ih, in[0], in[1]);
                quad(sink, x + oa, x + ob, x + ib, x + ia, y + a, y + b, argb, argb);
                quad(sink, x + w - ia, x + w - ib, x + w - ob, x + w - oa, y + a, y + b, argb, argb);
            } else {
                // Above or below the hole: the whole band.
                quad(sink, x + oa, x + ob, x + w - ob, x + w - oa, y + a, y + b, argb, argb);
            }
        }
    }

    /** Radii that fit: each at most half the width, and together at most the height. */
    private static float[] radii(float w, float h, float rTop, float rBottom) {
        float rt = Math.max(0, Math.min(rTop, w / 2)), rb = Math.max(0, Math.min(rBottom, w / 2));
        if (rt + rb > h) {
            // Scaled down together, so a pill stays a pill.
            float k = h / (rt + rb);
            rt *= k;
            rb *= k;
        }
        return new float[] {rt, rb};
    }

    /** Band edges from the top (0) to the bottom (h): points along each corner arc. */
    private static float[] rows(float h, float rt, float rb) {
        int nt = segments(rt), nb = segments(rb);
        float[] rows = new float[nt + nb + 2];
        int k = 0;
        rows[k++] = 0;
        for (int i = 1; i <= nt; i++) rows[k++] = (float) (rt * (1 - Math.cos(Math.PI / 2 * i / nt)));
        for (int i = 0; i < nb; i++) rows[k++] = (float) (h - rb + rb * Math.sin(Math.PI / 2 * i / nb));
        rows[k] = h;
        return rows;
    }

    /** Arc segments for a radius: about two per unit, at most 12. */
    private static int segments(float r) {
        return r <= 0 ? 0 : Math.min(12, Math.max(1, (int) Math.ceil(r * 2)));
    }

    /** How far the edge stands in from the side at {@code d} below the top. */
    private static float inset(float d, float h, float rt, float rb) {
        if (d < rt) {
            float k = rt - d;
            return rt - (float) Math.sqrt(Math.max(0, rt * rt - k * k));
        }
        if (d > h - rb) {
            float k = d - (h - rb);
            return rb - (float) Math.sqrt(Math.max(0, rb * rb - k * k));
        }
        return 0;
    }

    private static void quad(Sink sink, float topLeft, float bottomLeft, float bottomRight, float topRight,
            float top, float bottom, int topArgb, int bottomArgb) {
        sink.vertex(topLeft, top, topArgb);
        sink.vertex(bottomLeft, bottom, bottomArgb);
        sink.vertex(bottomRight, bottom, bottomArgb);
        sink.vertex(topRight, top, topArgb);
    }
}
