// Plain stand-in for the game class com.mojang.blaze3d.font.GlyphProvider: a source of glyphs for a font.
package com.mojang.blaze3d.font;

public interface GlyphProvider {
    /** Null when this provider has no glyph for the code point. */
    GlyphInfo getGlyph(int codePoint);
}
