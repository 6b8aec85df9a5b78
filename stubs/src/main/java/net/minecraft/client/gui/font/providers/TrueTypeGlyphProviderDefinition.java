// Plain stand-in for the game class net.minecraft.client.gui.font.providers.TrueTypeGlyphProviderDefinition: a "ttf" font provider entry.
package net.minecraft.client.gui.font.providers;

import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.TrueTypeGlyphProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.freetype.FT_Face;
import org.lwjgl.util.freetype.FT_Vector;
import org.lwjgl.util.freetype.FreeType;

/** location is the TTF file, e.g. daumui:font/body.ttf. */
public record TrueTypeGlyphProviderDefinition(Identifier location, float size, float oversample, float shiftX, float shiftY,
        String skip) {
    /** The file as a FreeType face of round(size * oversample) pixels, shifted. */
    public GlyphProvider load(ResourceManager resources) throws IOException {
        byte[] bytes;
        try (InputStream in = resources.open(location).orElseThrow(() -> new FileNotFoundException(location.toString()))) {
            bytes = in.readAllBytes();
        }
        ByteBuffer memory = MemoryUtil.memAlloc(bytes.length).put(bytes).flip();
        // Nothing is freed on failure: it ends the stand-in.
        synchronized (FreeTypeUtil.LIBRARY_LOCK) {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                var out = stack.mallocPointer(1);
                FreeTypeUtil.assertError(FreeType.FT_New_Memory_Face(FreeTypeUtil.getLibrary(), memory, 0, out),
                        "Initializing font face " + location);
                FT_Face face = FT_Face.create(out.get(0));
                int px = Math.round(size * oversample);
                FreeTypeUtil.assertError(FreeType.FT_Set_Pixel_Sizes(face, px, px), "Setting font size");
                // FreeType's y axis points up.
                FreeType.FT_Set_Transform(face, null,
                        FreeTypeUtil.setVector(FT_Vector.malloc(stack), shiftX * oversample, -shiftY * oversample));
                return new TrueTypeGlyphProvider(memory, face, size, oversample, shiftX, shiftY, skip);
            }
        }
    }
}
