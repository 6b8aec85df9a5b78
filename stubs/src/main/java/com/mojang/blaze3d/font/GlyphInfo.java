// Plain stand-in for the game class com.mojang.blaze3d.font.GlyphInfo: the metrics of one baked glyph.
package com.mojang.blaze3d.font;

public interface GlyphInfo {
    /** In GUI units. */
    float getAdvance();
}
