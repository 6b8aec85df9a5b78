package pw.daum.daumui.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

import pw.daum.daumui.backend.Fonts;
import pw.daum.daumui.core.Breaks;

/**
 * Type compositions over the {@link #restyle} primitive: text mapped through
 * {@link Readable} against its backing wash, and measured wrapping for
 * diagnostics and editor layout.
 */
public final class Type {
    /**
     * Maps a text and backing color pair to its readable color. Entries are only ever added, never
     * removed.
     */
    private static final Map<Long, TextColor> READABLE = new HashMap<>();

    private Type() {}

    /**
     * {@code true} when the configured text face is a scalable vector font.
     *
     * @return {@code true} for scalable text
     */
    public static boolean vector() {
        return Settings.vectorFont();
    }

    /**
     * Font and scaling changes advance this value. Renderers keep measured
     * geometry only for the revision it was measured against.
     */
    public static int metricsRevision() {
        return Fonts.metricsRevision();
    }

    /**
     * Nominal line height in pixels.
     *
     * @return line height in pixels
     */
    public static float line() {
        // Vector faces use a 10 pixel line and the vanilla bitmap font uses 9.
        return vector() ? 10 : 9;
    }

    /**
     * Recolors a styled component per run against the given backing ARGB.
     * Configured text face is applied only where the original run is using
     * the vanilla default font.
     *
     * @param text component to recolor
     * @param slab backing fill ARGB
     * @param face requested text face
     * @return recolored content
     */
    public static Component restyle(Component text, int slab, Face face) {
        MutableComponent out = Fonts.empty();
        text.visit((style, s) -> {
            // Empty pieces are skipped, so no empty literals are appended.
            if (!s.isEmpty()) out.append(Fonts.literal(s).setStyle(restyle(style, slab, face)));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /**
     * Styled content twin of {@link #restyle(Component, int, Face)}.
     *
     * @param text measured content
     * @param slab backing fill ARGB
     * @param face requested text face
     * @return recolored shared content
     */
    public static Text restyle(Text text, int slab, Face face) {
        FormattedCharSequence seq = text.sequence();
        // The returned sequence restyles each code point lazily on every visit, without copying
        // the source. The result holds no component, so component() rebuilds it from style runs.
        return Text.of(sink -> seq.accept((i, style, cp) -> sink.accept(i, restyle(style, slab, face), cp)));
    }

    private static Style restyle(Style style, int slab, Face face) {
        // Only runs on the vanilla default font take the configured face, so a run with an
        // explicit font keeps it.
        if (vector() && Fonts.defaultFace(style)) style = Fonts.face(style, face);
        TextColor color = style.getColor();
        // Uncolored runs keep inheriting their color. Only explicit colors are mapped against the
        // backing.
        if (color != null) style = style.withColor(readable(color.getValue(), slab));
        return style;
    }

    /**
     * Styled content in the shared configured text face.
     *
     * @param text plain source
     * @param face requested text face
     * @return styled content
     */
    public static Component face(String text, Face face) {
        MutableComponent c = Fonts.literal(text);
        return vector() ? c.setStyle(Fonts.face(Style.EMPTY, face)) : c;
    }

    /**
     * One run in the shared configured text face.
     *
     * @param text plain source
     * @param face requested text face
     * @return measured run
     */
    public static Text plain(String text, Face face) {
        return Text.of(face(text, face));
    }

    private static TextColor readable(int rgb, int slab) {
        // Alpha is dropped, and the two 24-bit colors are packed into one key: text RGB above bit
        // 24, backing RGB below. For example, 0xFF0000 on 0x00FF00 gives 0xFF000000FF00.
        long key = ((long) (rgb & 0xFFFFFF) << 24) | (slab & 0xFFFFFF);
        return READABLE.computeIfAbsent(key, k -> TextColor.fromRgb(Readable.on(rgb, slab)));
    }

    /**
     * Breaks a component at {@code width} pixels.
     *
     * @param text  component to break
     * @param width wrap width in pixels
     * @return lines in flat order
     */
    public static List<Text> wrap(Component text, float width) {
        return wrap(text, width, 0);
    }

    /**
     * Breaks a component at {@code width} pixels. The first line measures
     * against {@code width - textIndent}.
     *
     * @param text       component to break
     * @param width      wrap width in pixels
     * @param textIndent first-line indent in pixels
     * @return lines in flat order
     */
    public static List<Text> wrap(Component text, float width, float textIndent) {
        // Zero or negative widths are treated as 1 pixel.
        width = Math.max(1f, width);

        // Flatten once: code points with their styles, plus measured widths.
        List<Style> styles = new ArrayList<>();
        StringBuilder chars = new StringBuilder();
        text.visit((style, s) -> {
            s.codePoints().forEach(cp -> {
                chars.appendCodePoint(cp);
                styles.add(style);
            });
            return Optional.empty();
        }, Style.EMPTY);
        int[] cp = chars.codePoints().toArray();
        float[] w = new float[cp.length];
        for (int i = 0; i < cp.length; i++) w[i] = Fonts.width(cp[i], styles.get(i));

        List<Text> out = new ArrayList<>();
        // The second measure is width minus textIndent, never below 1. For example, 100 and 20
        // give 80.
        for (int[] r : Breaks.lines(cp, w, width, Math.max(1f, width - textIndent), false)) {
            int start = r[0], end = r[1];
            // Every line is a view over the shared flattened arrays, not a copy.
            out.add(Text.of(sink -> {
                for (int k = start; k < end; k++) {
                    // Indices restart at 0 for each line. A false return from the sink stops the
                    // visit.
                    if (!sink.accept(k - start, styles.get(k), cp[k])) return false;
                }
                return true;
            }));
        }
        return out;
    }

    /**
     * Breaks a plain string for inputs and textareas. The returned spans are
     * code-unit ranges into {@code text}, so callers map caret and selection
     * offsets through the same breaks the layout used.
     *
     * @param text  plain text
     * @param face  typeface to measure at
     * @param width wrap width in pixels
     * @return code-unit spans, one per display line
     */
    public static List<int[]> field(String text, Face face, float width) {
        Style style = vector() ? Fonts.face(Style.EMPTY, face) : Style.EMPTY;
        int[] cp = text.codePoints().toArray();
        float[] w = new float[cp.length];
        // index[cp.length] equals text.length(). For example, "a😀b" gives {0, 1, 3, 4}, because
        // the emoji takes two code units.
        int[] index = new int[cp.length + 1];   // code-unit offset of each code point
        for (int i = 0; i < cp.length; i++) {
            w[i] = Fonts.width(cp[i], style);
            index[i + 1] = index[i] + Character.charCount(cp[i]);
        }
        List<int[]> out = new ArrayList<>();
        // Fields have no indent, so both measures are the full width. Unlike wrap, width is not
        // clamped here.
        for (int[] r : Breaks.lines(cp, w, width, width, true)) {
            // Breaks yields code-point ranges, which are converted to code-unit offsets so they
            // line up with String indices and caret positions.
            out.add(new int[] {index[r[0]], index[r[1]]});
        }
        return out;
    }

    /**
     * Measures whole content.
     *
     * @param text measured content
     * @return width in pixels
     */
    public static float width(Text text) {
        return text.width();
    }

    /**
     * Measures a styled component.
     *
     * @param text measured component
     * @return width in pixels
     */
    public static float width(Component text) {
        return Fonts.width(text);
    }

    /**
     * Measures a code-unit range. Inputs use this for caret and selection
     * geometry without allocating a {@link Text} slice.
     *
     * @param text measured field value
     * @param from first code unit
     * @param to   end code unit, exclusive
     * @param face requested text face
     * @return width in pixels
     */
    public static float width(String text, int from, int to, Face face) {
        // An empty or reversed range measures 0 without building a substring.
        if (to <= from) return 0f;
        // This uses the same face styling as field(), so caret geometry agrees with the line
        // breaks.
        return Fonts.width(face(text.substring(from, to), face));
    }
}
