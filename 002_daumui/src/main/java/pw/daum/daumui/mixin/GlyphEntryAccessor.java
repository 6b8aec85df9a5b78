package pw.daum.daumui.mixin;

import com.mojang.blaze3d.font.GlyphInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The glyph slot of a TrueType provider's cached glyph entry. The entry class is private, so
 * the target is given as a string.
 */
@Mixin(targets = "com.mojang.blaze3d.font.TrueTypeGlyphProvider$GlyphEntry")
public interface GlyphEntryAccessor {

    /**
     * Setter for the entry's baked glyph; null drops it, so it is baked again at next use.
     */
    @Accessor("glyph")
    void daumui$glyph(GlyphInfo glyph);
}
