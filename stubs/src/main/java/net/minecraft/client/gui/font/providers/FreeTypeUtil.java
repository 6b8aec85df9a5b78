// Plain stand-in for the game class net.minecraft.client.gui.font.providers.FreeTypeUtil: the shared FreeType library and its helpers.
package net.minecraft.client.gui.font.providers;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.freetype.FT_Vector;
import org.lwjgl.util.freetype.FreeType;

public final class FreeTypeUtil {
    /** Held around every FreeType call; a face's own lock is taken inside it, never outside. */
    public static final Object LIBRARY_LOCK = new Object();

    private static long library;

    private FreeTypeUtil() {
    }

    /** Initialised on first use. */
    public static long getLibrary() {
        synchronized (LIBRARY_LOCK) {
            if (library == 0) {
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    PointerBuffer out = stack.mallocPointer(1);
                    assertError(FreeType.FT_Init_FreeType(out), "Initializing FreeType library");
                    library = out.get(0);
                }
            }
            return library;
        }
    }

    /** (x, y) pixels in FreeType's 26.6 fixed point. */
    public static FT_Vector setVector(FT_Vector vector, float x, float y) {
        return vector.x(Math.round(x * 64)).y(Math.round(y * 64));
    }

    public static void assertError(int code, String action) {
        if (code != 0) {
            String why = FreeType.FT_Error_String(code);
            throw new IllegalStateException("FreeType error: " + action + " (" + (why != null ? why : "error " + code) + ")");
        }
    }
}
