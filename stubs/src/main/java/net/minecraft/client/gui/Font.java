// Plain stand-in for the game class net.minecraft.client.gui.Font: measures text in the default bitmap font or a loaded TrueType font.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;
    private final FontManager fonts;
    private final StringSplitter splitter;

    public Font(FontManager fonts) {
        this.fonts = fonts;
        this.splitter = new StringSplitter(this::advance);
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    public int width(String text) {
        return (int) Math.ceil(splitter.stringWidth(text));
    }

    public int width(FormattedText text) {
        return (int) Math.ceil(splitter.stringWidth(text));
    }

    public int width(FormattedCharSequence text) {
        return (int) Math.ceil(splitter.stringWidth(text));
    }

    /** A loaded font's advance for its glyph; the default font's otherwise (also for a glyph no provider has). */
    private float advance(int codePoint, Style style) {
        FontDescription font = style.getFont();
        float advance = -1;
        if (!FontDescription.DEFAULT.equals(font) && font instanceof FontDescription.Resource resource) {
            advance = fonts.advance(resource.id(), codePoint);
        }
        return advance < 0 ? bitmap(codePoint) : advance;
    }

    /** The default font: a bitmap-like advance table. */
    private static float bitmap(int codePoint) {
        switch (codePoint) {
            case 'i', 'l', '!', '.', ',', ':', ';', '|':
                return 2;
            case '\'':
                return 3;
            case ' ', 't', 'I', '[', ']':
                return 4;
            case 'f', 'k', '<', '>', '(', ')', '{', '}', '"':
                return 5;
            case '@', '~':
                return 7;
            default:
                return 6;
        }
    }
}
