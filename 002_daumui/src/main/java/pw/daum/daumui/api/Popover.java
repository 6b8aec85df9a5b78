package pw.daum.daumui.api;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pw.daum.daumui.core.Shapes;

/**
 * List panels drawn above everything else, such as command suggestions.
 *
 * <p>Each panel belongs to an owner (by identity) that lists it every frame it should show.
 * {@link #endFrame} finishes the frame: a panel its owner did not list this frame fades out,
 * still showing its last rows, and is forgotten once invisible.</p>
 */
public final class Popover {
    /** Row height. */
    static final float ROW = 12;
    /** Text inset from the panel's left edge. */
    static final float PAD = 4;
    /** Extra room on the right for the scroll marks. */
    static final float MARKS = 4;
    /** Fade-out length, in seconds. */
    static final double FADE = 0.12;

    private static final int FILL = 0xFFFCFAF6;
    private static final int EDGE = 0xFFFBD7AA;
    private static final int SELECTED = 0xFFFAE3BB;
    private static final int INK = 0xFF44403C;
    private static final int MARK = 0xFF78716C;

    /** One owner's panel, as last listed. */
    private static final class Panel {
        final Motion shown = new Motion();
        /** The row the highlight is on, counted from the list's start, so it glides on scroll. */
        final Motion highlight = new Motion();
        /** The frame this panel was last listed or drawn in. */
        Object listedIn, drawnIn;
        float x, y, w;
        List<Text> rows = List.of();
        int offset, selected;
        boolean up, down;
    }

    private static final Map<Object, Panel> PANELS = new IdentityHashMap<>();

    private Popover() {}

    /**
     * @param rows the rows to show
     * @return the panel width that fits the widest row
     */
    public static float width(List<Text> rows) {
        float widest = 0;
        for (Text row : rows) widest = Math.max(widest, row.width());
        return widest + 2 * PAD + MARKS;
    }

    /**
     * Lists and draws the owner's panel for this frame, rows from the top.
     *
     * @see #list(Canvas, Object, float, float, float, List, int, int, boolean, boolean)
     */
    public static void list(Canvas g, Object owner, float x, float y, float w, List<Text> rows,
            int selected, boolean up, boolean down) {
        list(g, owner, x, y, w, rows, 0, selected, up, down);
    }

    /**
     * Lists and draws the owner's panel for this frame: rows 12 high from {@code y}, the
     * selected one highlighted, with marks when more rows lie above or below.
     *
     * @param owner    the panel's owner, by identity
     * @param rows     the rows shown
     * @param offset   how many rows of the whole list lie above the first shown
     * @param selected the highlighted row among those shown; none when out of range
     * @param up       whether rows lie above
     * @param down     whether rows lie below
     */
    public static void list(Canvas g, Object owner, float x, float y, float w, List<Text> rows,
            int offset, int selected, boolean up, boolean down) {
        Panel p = PANELS.get(owner);
        if (p == null) {
            p = new Panel();
            // A new panel shows at once.
            p.shown.jump(1);
            PANELS.put(owner, p);
        }
        p.shown.go(1, FADE);
        boolean had = p.selected >= 0 && p.selected < p.rows.size();
        boolean has = selected >= 0 && selected < rows.size();
        // The highlight glides between rows, but appears in place.
        if (has && !had) p.highlight.jump(offset + selected);
        else if (has) p.highlight.go(offset + selected, 0.08);
        p.x = x;
        p.y = y;
        p.w = w;
        p.rows = rows;
        p.offset = offset;
        p.selected = selected;
        p.up = up;
        p.down = down;
        p.listedIn = g.frame();
        draw(g, p, 1);
    }

    /**
     * Finishes the frame: panels not listed in it fade out and are forgotten once invisible.
     * Calling it again in the same frame changes nothing more.
     */
    public static void endFrame(Canvas g) {
        Object frame = g.frame();
        for (Iterator<Panel> it = PANELS.values().iterator(); it.hasNext(); ) {
            Panel p = it.next();
            if (p.listedIn == frame) continue;
            p.shown.go(0, FADE);
            float a = p.shown.value();
            if (a <= 0.004f) {
                it.remove();
                continue;
            }
            // Drawn once a frame, however often the frame is finished.
            if (p.drawnIn != frame) draw(g, p, a);
        }
    }

    private static void draw(Canvas g, Panel p, float alpha) {
        p.drawnIn = g.frame();
        int n = p.rows.size();
        if (n == 0) return;
        float h = n * ROW;
        Slab.draw(g, p.x, p.y, p.w, h, 3, 3, FILL, FILL, EDGE, 0, 0, alpha);
        if (p.selected >= 0 && p.selected < n) {
            // Kept within the panel while it glides.
            float at = Math.max(0, Math.min(n - 1, p.highlight.value() - p.offset));
            g.round(p.x + 1.5f, p.y + at * ROW + 1, p.w - 3, ROW - 2, 2.5f, Palette.fade(SELECTED, alpha));
        }
        float line = Type.line();
        for (int i = 0; i < n; i++)
            g.text(p.rows.get(i), p.x + PAD, p.y + i * ROW + (ROW - line) / 2 + 1, Palette.fade(INK, alpha));
        if (p.up) mark(g, p.x + p.w - 4, p.y + ROW / 2, -1, Palette.fade(MARK, alpha));
        if (p.down) mark(g, p.x + p.w - 4, p.y + h - ROW / 2, 1, Palette.fade(MARK, alpha));
        g.flush();
    }

    /** A small triangle centred at (cx, cy), pointing up (-1) or down (1). */
    private static void mark(Canvas g, float cx, float cy, int dir, int argb) {
        Shapes.Sink s = g.shapes();
        float top = cy - 1.25f, bottom = cy + 1.25f;
        // One quad with two vertices together makes a triangle; the corners keep the order of
        // every other quad (top-left, bottom-left, bottom-right, top-right).
        if (dir < 0) {
            s.vertex(cx, top, argb);
            s.vertex(cx - 1.75f, bottom, argb);
            s.vertex(cx + 1.75f, bottom, argb);
            s.vertex(cx, top, argb);
        } else {
            s.vertex(cx - 1.75f, top, argb);
            s.vertex(cx, bottom, argb);
            s.vertex(cx, bottom, argb);
            s.vertex(cx + 1.75f, top, argb);
        }
        g.shaped();
    }
}
