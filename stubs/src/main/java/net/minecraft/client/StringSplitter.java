// Plain stand-in for the game class net.minecraft.client.StringSplitter: measures text with a per-code-point width provider.
package net.minecraft.client;

import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    private final StringSplitter.WidthProvider widthProvider;

    public StringSplitter(StringSplitter.WidthProvider widthProvider) {
        this.widthProvider = widthProvider;
    }

    public float stringWidth(String text) {
        return stringWidth(FormattedCharSequence.forward(text, Style.EMPTY));
    }

    public float stringWidth(FormattedText text) {
        float[] sum = {0};
        text.visit((style, piece) -> {
            // Every code point counts here, § formatting codes included; the game's splitter skips
            // those codes when measuring.
            piece.codePoints().forEach(cp -> sum[0] += widthProvider.getWidth(cp, style));
            return Optional.empty();
        }, Style.EMPTY);
        return sum[0];
    }

    public float stringWidth(FormattedCharSequence text) {
        float[] sum = {0};
        text.accept((index, style, cp) -> {
            sum[0] += widthProvider.getWidth(cp, style);
            return true;
        });
        return sum[0];
    }

    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }
}
