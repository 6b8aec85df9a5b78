package pw.daum.daumui.api;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import pw.daum.daumui.backend.Fonts;

/**
 * Styled content with a width that is measured once and cached.
 *
 * <p>The cached width is tied to the font metrics revision; when the revision
 * changes, the next width read recomputes the value.</p>
 */
public final class Text {
    private final FormattedCharSequence seq;
    /**
     * A negative width means "not measured yet", since any measured width is zero or more.
     */
    private float width = -1f;
    private int metricsRevision = -1;
    private String plain;
    private Component component;

    private Text(FormattedCharSequence seq) {
        this.seq = seq;
    }

    /**
     * Creates content from a vanilla component. The component is the preserved
     * representation; the glyph sequence is derived from it for rendering.
     *
     * @param text source styled component
     * @return wrapped text
     */
    public static Text of(Component text) {
        Text t = new Text(text.getVisualOrderText());
        t.component = text;
        return t;
    }

    /**
     * Wraps a glyph sequence without retaining a component.
     *
     * @param seq glyph sequence
     * @return wrapped text
     */
    static Text of(FormattedCharSequence seq) {
        return new Text(seq);
    }

    FormattedCharSequence sequence() {
        return seq;
    }

    /**
     * Returns the cached rendered width.
     *
     * @return width in pixels
     */
    public float width() {
        int revision = Fonts.metricsRevision();
        // Remeasure on first read, or when font metrics have changed since the cached width was
        // taken.
        if (width < 0 || metricsRevision != revision) {
            width = Fonts.width(seq);
            metricsRevision = revision;
        }
        return width;
    }

    /**
     * Returns the plain text, dropping styling. Cached.
     *
     * @return unstyled string
     */
    public String string() {
        // The plain string is cached without a revision check because the code points do not
        // depend on font metrics.
        if (plain == null) {
            StringBuilder b = new StringBuilder();
            seq.accept((i, style, cp) -> {
                b.appendCodePoint(cp);
                return true;
            });
            plain = b.toString();
        }
        return plain;
    }

    /**
     * Returns vanilla styled content suitable for backend rendering. This is
     * the component passed to {@link #of(Component)}; wrapper slices retain
     * their style runs. Cached.
     *
     * @return styled content
     */
    public Component component() {
        if (component == null) {
            MutableComponent out = Fonts.empty();
            StringBuilder run = new StringBuilder();
            // A one-element array lets the lambda update the current run's style, because captured
            // locals must be effectively final.
            Style[] style = {null};
            seq.accept((i, s, cp) -> {
                // Close the pending run when the style changes, so adjacent code points with equal
                // styles merge into one literal. For example, red "ab" then blue "c" gives two
                // literals.
                if (style[0] != null && !s.equals(style[0])) {
                    out.append(Fonts.literal(run.toString()).setStyle(style[0]));
                    run.setLength(0);
                }
                style[0] = s;
                run.appendCodePoint(cp);
                return true;
            });
            // Flush the last run. An empty sequence leaves the style null, so the result is an
            // empty component.
            if (style[0] != null) {
                out.append(Fonts.literal(run.toString()).setStyle(style[0]));
            }
            component = out;
        }
        return component;
    }

    @Override
    public String toString() {
        return string();
    }
}
