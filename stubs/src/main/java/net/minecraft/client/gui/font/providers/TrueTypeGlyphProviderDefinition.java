// Plain stand-in for the game class net.minecraft.client.gui.font.providers.TrueTypeGlyphProviderDefinition: a "ttf" font provider entry, loadable into a TrueTypeGlyphProvider.
package net.minecraft.client.gui.font.providers;

import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.TrueTypeGlyphProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.freetype.FT_Face;
import org.lwjgl.util.freetype.FT_Vector;
import org.lwjgl.util.freetype.FreeType;

public class TrueTypeGlyphProviderDefinition {
    /** The TTF file, e.g. daumui:font/body.ttf for assets/daumui/font/body.ttf. */
    private final Identifier location;
    private final float size;
    private final float oversample;
    private final float shiftX;
    private final float shiftY;
    private final String skip;

    public TrueTypeGlyphProviderDefinition(Identifier location, float size, float oversample, float shiftX, float shiftY,
            String skip) {
        this.location = location;
        this.size = size;
        this.oversample = oversample;
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        this.skip = skip;
    }

    /** Opens the file as a FreeType face sized to round(size * oversample) pixels and shifted, and wraps it. */
    public GlyphProvider load(ResourceManager resources) throws IOException {
        byte[] bytes;
        try (InputStream in = resources.open(location).orElseThrow(() -> new FileNotFoundException(location.toString()))) {
            bytes = in.readAllBytes();
        }
        ByteBuffer memory = MemoryUtil.memAlloc(bytes.length).put(bytes).flip();
        FT_Face face = null;
        try {
            synchronized (FreeTypeUtil.LIBRARY_LOCK) {
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    PointerBuffer out = stack.mallocPointer(1);
                    FreeTypeUtil.assertError(FreeType.FT_New_Memory_Face(FreeTypeUtil.getLibrary(), memory, 0, out),
                            "Initializing font face " + location);
                    face = FT_Face.create(out.get(0));
                    int px = Math.round(size * oversample);
                    FreeTypeUtil.assertError(FreeType.FT_Set_Pixel_Sizes(face, px, px), "Setting font size");
                    // FreeType's y axis points up.
                    FreeType.FT_Set_Transform(face, null,
                            FreeTypeUtil.setVector(FT_Vector.malloc(stack), shiftX * oversample, -shiftY * oversample));
                }
            }
            return new TrueTypeGlyphProvider(memory, face, size, oversample, shiftX, shiftY, skip);
        } catch (RuntimeException e) {
            synchronized (FreeTypeUtil.LIBRARY_LOCK) {
                if (face != null) FreeType.FT_Done_Face(face);
            }
            MemoryUtil.memFree(memory);
            throw e;
        }
    }
}
