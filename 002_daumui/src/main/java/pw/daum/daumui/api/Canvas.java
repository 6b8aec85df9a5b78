package pw.daum.daumui.api;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import pw.daum.daumui.backend.Target;
import pw.daum.daumui.core.Shapes;

/**
 * The drawing surface views paint on, in GUI units. Obtained per frame from {@link Canvases}.
 */
public final class Canvas {
    private final Target target = new Target();
    /** The extractor this canvas draws into; one per frame. */
    private GuiGraphicsExtractor frame;

    Canvas() {}

    void bind(GuiGraphicsExtractor g) {
        frame = g;
        target.bind(g);
    }

    /** The extractor of the frame being drawn: it tells one frame from the next. */
    GuiGraphicsExtractor frame() {
        return frame;
    }

    /**
     * @return GUI width
     */
    public int width() {
        return target.width();
    }

    /**
     * @return GUI height
     */
    public int height() {
        return target.height();
    }

    /**
     * Clips what follows to a rectangle, given in screen coordinates, within any current clip.
     * Each call pairs with one {@link #unclip}.
     */
    public void clip(int x0, int y0, int x1, int y1) {
        target.clip(x0, y0, x1, y1);
    }

    public void unclip() {
        target.unclip();
    }

    /**
     * Saves the transform. Each call pairs with one {@link #pop}.
     */
    public void push() {
        target.push();
    }

    public void pop() {
        target.pop();
    }

    public void translate(float x, float y) {
        target.translate(x, y);
    }

    public void scale(float s) {
        target.scale(s);
    }

    /**
     * Ends a batch of drawing; what was drawn before stays under what comes after.
     */
    public void flush() {
        target.flush();
    }

    /**
     * Draws text with its top-left corner at (x, y). Runs with no colour of their own take
     * {@code argb}.
     */
    public void text(Text text, float x, float y, int argb) {
        target.text(text.sequence(), x, y, argb);
    }

    /**
     * Fills a rounded rectangle.
     *
     * @param r corner radius
     */
    public void round(float x, float y, float w, float h, float r, int argb) {
        round(x, y, w, h, r, r, argb, argb);
    }

    /** A rounded rectangle with its own top and bottom radii and a top-to-bottom gradient. */
    void round(float x, float y, float w, float h, float rTop, float rBottom, int top, int bottom) {
        // Fully transparent or empty shapes add nothing to the frame.
        if ((top >>> 24) == 0 && (bottom >>> 24) == 0 || !(w > 0 && h > 0)) return;
        Shapes.round(target.shapes(), x, y, w, h, rTop, rBottom, top, bottom);
        target.shaped();
    }

    /** An outline {@code t} thick inside the rectangle. */
    void outline(float x, float y, float w, float h, float rTop, float rBottom, float t, int argb) {
        if ((argb >>> 24) == 0 || !(w > 0 && h > 0)) return;
        Shapes.outline(target.shapes(), x, y, w, h, rTop, rBottom, t, argb);
        target.shaped();
    }

    /** Vertices sent to the sink until {@link #shaped()} make one element. */
    Shapes.Sink shapes() {
        return target.shapes();
    }

    void shaped() {
        target.shaped();
    }

    /**
     * Draws an icon as a {@code size} square, tinted by {@code argb}.
     */
    public void icon(Icon icon, float x, float y, float size, int argb) {
        if ((argb >>> 24) == 0) return;
        target.icon(icon.texture, icon.size, x, y, size, argb);
    }

    /**
     * @return one physical pixel in GUI units
     */
    public float pixel() {
        return Target.pixel();
    }
}
