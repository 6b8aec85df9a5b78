// Plain stand-in for the game class net.minecraft.client.renderer.state.gui.GuiTextRenderState: one extracted run of text.
package net.minecraft.client.renderer.state.gui;

import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/**
 * @param text       the run's code points
 * @param styles     the style of each code point
 * @param advances   the width of each code point, in the font's units (before {@code scale})
 * @param x          left edge in GUI units, through the pose
 * @param y          top edge in GUI units, through the pose
 * @param scale      how much the pose scales the run
 * @param lineHeight the font's line height, in the font's units
 * @param scissor    the clip in force, or null for none
 */
public record GuiTextRenderState(String text, List<Style> styles, float[] advances, float x, float y,
                                 float scale, int argb, boolean shadow, int lineHeight,
                                 @Nullable ScreenRectangle scissor) {

    /** Width in GUI units. */
    public float width() {
        float sum = 0;
        for (float advance : advances) sum += advance;
        return sum * scale;
    }

    /** Height in GUI units. */
    public float height() {
        return lineHeight * scale;
    }
}
