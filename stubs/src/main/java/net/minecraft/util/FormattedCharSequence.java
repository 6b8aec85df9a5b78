// Plain stand-in for the game class net.minecraft.util.FormattedCharSequence: styled code points fed to a sink in order.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Returns false when the sink stopped the visit. */
    boolean accept(FormattedCharSink sink);

    /** The code points of a string in one style; the index is the char offset in the string. */
    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = List.copyOf(parts);
        return sink -> {
            for (FormattedCharSequence part : copy) {
                if (!part.accept(sink)) return false;
            }
            return true;
        };
    }
}
