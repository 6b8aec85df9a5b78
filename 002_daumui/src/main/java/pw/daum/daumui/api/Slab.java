package pw.daum.daumui.api;

import pw.daum.daumui.core.Shapes;

/**
 * The card shape: a body filled with a top-to-bottom gradient, an optional 1 px edge, and a
 * stack of thin layers showing below it, like a pile of sheets.
 */
public final class Slab {
    /** How far each stacked layer reaches below the one above. */
    static final float LAYER = 0.5f;

    /** A light card with a warm edge. */
    public static final Slab CARD = new Slab(0xFFFCFAF6, 0xFFFCFAF6, 0xFFFBD7AA, 0);
    /** Your own words: warm orange, no edge. */
    public static final Slab OWN = new Slab(0xFFFACA79, 0xFFFDC394, 0, 0);
    /** Events: a quiet cream, no edge. */
    public static final Slab QUIET = new Slab(0xFFFCEEDD, 0xFFFCEEDD, 0, 0);

    /** Fill at the top and at the bottom, ARGB. */
    public final int fillFrom, fillTo;
    /** Edge colour, ARGB; no edge when its alpha is 0. */
    public final int edge;
    /** Number of stacked layers below the body. */
    public final int layers;

    public Slab(int fillFrom, int fillTo, int edge, int layers) {
        this.fillFrom = fillFrom;
        this.fillTo = fillTo;
        this.edge = edge;
        this.layers = layers;
    }

    /**
     * @return how far the stacked layers reach below the body, at full length
     */
    public float depth() {
        return layers * LAYER;
    }

    /**
     * @return the colour text sits on: the middle of the fill
     */
    public int surface() {
        return Palette.mix(fillFrom, fillTo, 0.5f);
    }

    /**
     * Draws this slab with one radius on all corners.
     *
     * @see #draw(Canvas, float, float, float, float, float, float, int, int, int, int, float, float)
     */
    public void draw(Canvas g, float x, float y, float w, float h, float radius, float len, float alpha) {
        draw(g, x, y, w, h, radius, radius, fillFrom, fillTo, edge, layers, len, alpha);
    }

    /**
     * Draws a slab: the stacked layers below first, then the body, then the edge.
     *
     * @param rTop    radius of the top corners
     * @param rBottom radius of the bottom corners
     * @param edge    edge colour; none when its alpha is 0
     * @param layers  number of stacked layers
     * @param len     how far the layers are pulled out, 0 (flat, hidden under the body) to 1
     * @param alpha   opacity of the whole slab
     */
    public static void draw(Canvas g, float x, float y, float w, float h, float rTop, float rBottom,
            int fillFrom, int fillTo, int edge, int layers, float len, float alpha) {
        if (alpha <= 0.004f || !(w > 0 && h > 0)) return;
        float step = LAYER * Math.max(0, len);
        if (layers > 0 && step > 0) {
            // The layers take the edge's tone (or the fill's), darker the deeper they lie. The
            // deepest is drawn first, so each higher one covers it but for its lower rim.
            int base = (edge >>> 24) != 0 ? edge : fillTo;
            Shapes.Sink sink = g.shapes();
            for (int i = layers; i >= 1; i--) {
                int tone = Palette.mix(base, base & 0xFF000000, 0.08f + 0.12f * i / layers);
                int argb = Palette.fade(tone, alpha);
                Shapes.round(sink, x, y + i * step, w, h, rTop, rBottom, argb, argb);
            }
            g.shaped();
        }
        g.round(x, y, w, h, rTop, rBottom, Palette.fade(fillFrom, alpha), Palette.fade(fillTo, alpha));
        if ((edge >>> 24) != 0) g.outline(x, y, w, h, rTop, rBottom, 1, Palette.fade(edge, alpha));
    }
}
