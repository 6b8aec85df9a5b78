/*
 * Makes a TrueType glyph provider rescalable after creation. The constructor's size and shift
 * arguments are stored in unique fields. Later, daumui$scale derives a new FreeType pixel size and
 * shift transform from them and clears the cached glyph of every codepoint entry.
 */
package pw.daum.daumui.mixin;

import com.mojang.blaze3d.font.TrueTypeGlyphProvider;

import java.nio.ByteBuffer;

import net.minecraft.client.gui.font.CodepointMap;
import net.minecraft.client.gui.font.providers.FreeTypeUtil;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.freetype.FT_Face;
import org.lwjgl.util.freetype.FT_Vector;
import org.lwjgl.util.freetype.FreeType;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pw.daum.daumui.backend.Glyphs;

// Lets the backend change a TrueType provider's oversample at runtime.
@Mixin(TrueTypeGlyphProvider.class)
abstract class TrueTypeGlyphProviderMixin implements Glyphs.Scalable {

    @Shadow @Final @Mutable float oversample;

    @Shadow private FT_Face face;

    @Shadow @Final private CodepointMap<?> glyphs;

    @Unique
    private float daumui$size;

    @Unique
    private float daumui$shiftX;

    @Unique
    private float daumui$shiftY;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void daumui$made(ByteBuffer memory, FT_Face face, float size, float oversample, float shiftX, float shiftY,
            String skip, CallbackInfo ci) {
        // These are stored unscaled so each rescale starts from the base values instead of
        // compounding the previous oversample.
        daumui$size = size;
        daumui$shiftX = shiftX;
        daumui$shiftY = shiftY;
    }

    // Resizes the face and its shift transform to the new oversample, then drops every cached glyph
    // so it is baked again at the new scale. Returns whether anything changed.
    @Override
    public boolean daumui$scale(float to) {
        // A null face, or a target equal to the current oversample, returns false without calling
        // into FreeType.
        if (face != null && to != oversample) {
            // The shared library lock is taken before the face lock, so the FreeType calls below
            // run without other users of the library lock.
            synchronized (FreeTypeUtil.LIBRARY_LOCK) {
                synchronized (face) {
                    oversample = to;
                    // With a size of 11 and a target of 2, this gives 22, so the face is set to
                    // 22×22 pixels.
                    int px = Math.round(daumui$size * to);
                    FreeType.FT_Set_Pixel_Sizes(face, px, px);
                    try (MemoryStack stack = MemoryStack.stackPush()) {
                        // The shift is scaled by the same factor and y is negated; for example,
                        // shiftY 0.5 at oversample 2 gives -1.0. The vector comes from the stack
                        // frame and is released when the try block exits.
                        FreeType.FT_Set_Transform(face, null,
                                FreeTypeUtil.setVector(FT_Vector.malloc(stack), daumui$shiftX * to, -daumui$shiftY * to));
                    }
                    // Only each entry's glyph is set to null through GlyphEntryAccessor. The
                    // entries stay in the map.
                    glyphs.forEach((codePoint, entry) -> ((GlyphEntryAccessor) entry).daumui$glyph(null));
                }
            }
            return true;
        }
        return false;
    }
}
