// Plain stand-in for the game class com.mojang.blaze3d.font.GlyphProvider: a source of glyphs for a font.
package com.mojang.blaze3d.font;

import org.jetbrains.annotations.Nullable;

public interface GlyphProvider {
    /** The glyph of a code point, or null when this provider has none. */
    @Nullable
    GlyphInfo getGlyph(int codePoint);
}
