// Plain stand-in for the game class net.minecraft.client.renderer.state.gui.GuiTextRenderState: one extracted run of text.
package net.minecraft.client.renderer.state.gui;

import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

// Positions and sizes in GUI units, through the pose; styles has one entry per code point of text.
public record GuiTextRenderState(String text, List<Style> styles, float x, float y, float width, float height,
                                 float scale, int argb, boolean shadow, @Nullable ScreenRectangle scissor) {
}
