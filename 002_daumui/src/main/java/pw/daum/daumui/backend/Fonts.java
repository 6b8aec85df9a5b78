/*
 * Narrow access to the vanilla font system. It maps the two UI faces onto font resources, tests
 * for the vanilla default font, creates components, and measures text through the current font's
 * splitter. Per-code-point widths are read through an accessor on that splitter.
 */
package pw.daum.daumui.backend;

import net.minecraft.client.Minecraft;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import pw.daum.daumui.api.Face;
import pw.daum.daumui.mixin.StringSplitterAccessor;

/**
 * Thin vanilla text facade.
 */
public final class Fonts {
    private static final FontDescription BODY = new FontDescription.Resource(Identifier.fromNamespaceAndPath("daumui", "body"));
    private static final FontDescription LABEL = new FontDescription.Resource(Identifier.fromNamespaceAndPath("daumui", "label"));

    private Fonts() {
    }

    public static Style face(Style style, Face face) {
        // Every face other than LABEL, including null, resolves to the body font.
        return style.withFont(face == Face.LABEL ? LABEL : BODY);
    }

    public static boolean defaultFace(Style style) {
        return FontDescription.DEFAULT.equals(style.getFont());
    }

    public static int metricsRevision() {
        return Glyphs.metricsRevision();
    }

    private static StringSplitter splitter() {
        // The splitter is looked up from the current font on each call rather than stored.
        return Minecraft.getInstance().font.getSplitter();
    }

    public static float width(int codePoint, Style style) {
        // Gives the width of one code point in the given style, which Type uses to build
        // per-character width arrays for line breaking.
        return ((StringSplitterAccessor) splitter()).daumui$widths().getWidth(codePoint, style);
    }

    public static float width(FormattedCharSequence text) {
        return splitter().stringWidth(text);
    }

    public static float width(FormattedText text) {
        return splitter().stringWidth(text);
    }

    public static MutableComponent literal(String text) {
        return Component.literal(text);
    }

    public static MutableComponent empty() {
        return Component.empty();
    }

}
