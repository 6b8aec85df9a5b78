// Plain stand-in for the game class com.mojang.blaze3d.font.TrueTypeGlyphProvider: glyphs of a TrueType face, baked through FreeType.
package com.mojang.blaze3d.font;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.font.CodepointMap;
import net.minecraft.client.gui.font.providers.FreeTypeUtil;

import org.lwjgl.util.freetype.FT_Face;
import org.lwjgl.util.freetype.FreeType;

public class TrueTypeGlyphProvider implements GlyphProvider {
    /** The font file the face reads from; it must live as long as the face. */
    private final ByteBuffer fontMemory;
    private FT_Face face;
    /** Pixels per GUI unit the face is rendered at. */
    final float oversample;
    private final CodepointMap<TrueTypeGlyphProvider.GlyphEntry> glyphs = new CodepointMap<>();
    private final Set<Integer> skip;

    /** The face is already sized and shifted for size and oversample; skip holds the code points never served. */
    public TrueTypeGlyphProvider(ByteBuffer fontMemory, FT_Face face, float size, float oversample, float shiftX, float shiftY,
            String skip) {
        this.fontMemory = fontMemory;
        this.face = face;
        this.oversample = oversample;
        this.skip = skip.codePoints().boxed().collect(Collectors.toUnmodifiableSet());
    }

    /** Baked at the face's current size on first use, and again once its entry was emptied. */
    @Override
    public GlyphInfo getGlyph(int codePoint) {
        if (skip.contains(codePoint)) return null;
        synchronized (FreeTypeUtil.LIBRARY_LOCK) {
            FT_Face face = this.face;
            synchronized (face) {
                GlyphEntry entry = glyphs.computeIfAbsent(codePoint, cp -> new GlyphEntry(FreeType.FT_Get_Char_Index(face, cp)));
                if (entry.index == 0) return null;
                if (entry.glyph == null) {
                    int status = FreeType.FT_Load_Glyph(face, entry.index, FreeType.FT_LOAD_DEFAULT);
                    FreeTypeUtil.assertError(status, "Loading glyph");
                    // FreeType's advance is in 26.6 fixed point pixels.
                    float advance = face.glyph().advance().x() / 64f / oversample;
                    entry.glyph = () -> advance;
                }
                return entry.glyph;
            }
        }
    }

    private static class GlyphEntry {
        /** FreeType's glyph index; 0 when the face has no glyph for the code point. */
        final int index;
        /** The baked glyph, or null until the next use bakes it. */
        private GlyphInfo glyph;

        GlyphEntry(int index) {
            this.index = index;
        }
    }
}
