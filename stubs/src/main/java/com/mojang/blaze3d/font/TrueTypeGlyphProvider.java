// Plain stand-in for the game class com.mojang.blaze3d.font.TrueTypeGlyphProvider: glyphs of a TrueType face, baked through FreeType.
package com.mojang.blaze3d.font;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.font.CodepointMap;
import net.minecraft.client.gui.font.providers.FreeTypeUtil;

import org.jetbrains.annotations.Nullable;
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

    /**
     * @param face a face already sized to round(size * oversample) pixels and shifted by (shiftX, shiftY) * oversample
     * @param skip code points this provider never serves
     */
    public TrueTypeGlyphProvider(ByteBuffer fontMemory, FT_Face face, float size, float oversample, float shiftX, float shiftY,
            String skip) {
        this.fontMemory = fontMemory;
        this.face = face;
        this.oversample = oversample;
        this.skip = skip.codePoints().boxed().collect(Collectors.toUnmodifiableSet());
    }

    /** The glyph of a code point, baked at the face's current size on first use and whenever its entry was emptied. */
    @Override
    @Nullable
    public GlyphInfo getGlyph(int codePoint) {
        if (skip.contains(codePoint)) return null;
        synchronized (FreeTypeUtil.LIBRARY_LOCK) {
            FT_Face face = this.face;
            if (face == null) return null;
            synchronized (face) {
                GlyphEntry entry = glyphs.computeIfAbsent(codePoint, cp -> new GlyphEntry(FreeType.FT_Get_Char_Index(face, cp)));
                if (entry.index == 0) return null;
                if (entry.glyph == null) entry.glyph = bake(face, entry.index);
                return entry.glyph;
            }
        }
    }

    /** Loads the glyph at the current pixel size; its advance is FreeType's (26.6 pixels) over the oversample. */
    private GlyphInfo bake(FT_Face face, int index) {
        FreeTypeUtil.assertError(FreeType.FT_Load_Glyph(face, index, FreeType.FT_LOAD_DEFAULT), "Loading glyph");
        float advance = face.glyph().advance().x() / 64f / oversample;
        return () -> advance;
    }

    private static class GlyphEntry {
        /** FreeType's glyph index; 0 when the face has no glyph for the code point. */
        final int index;
        /** The baked glyph, or null until the next use bakes it. */
        @Nullable
        private GlyphInfo glyph;

        GlyphEntry(int index) {
            this.index = index;
        }
    }
}
