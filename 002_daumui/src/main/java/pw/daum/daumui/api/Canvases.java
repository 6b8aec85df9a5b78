package pw.daum.daumui.api;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import pw.daum.daumui.backend.Glyphs;

/**
 * Where drawing starts: hands out the canvas for the frame's extractor.
 */
public final class Canvases {
    /** One canvas, rebound to each extractor. */
    private static final Canvas CANVAS = new Canvas();

    private Canvases() {}

    /**
     * Binds the canvas to {@code g}. Each frame starts here, so this is also where a GUI-scale
     * change reaches the vector fonts.
     *
     * @param g the frame's extractor
     * @return the canvas drawing into {@code g}
     */
    public static Canvas of(GuiGraphicsExtractor g) {
        Glyphs.follow(Minecraft.getInstance());
        CANVAS.bind(g);
        return CANVAS;
    }
}
