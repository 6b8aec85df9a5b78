// Plain stand-in for the game class net.minecraft.client.gui.GuiGraphicsExtractor: turns GUI draw calls into items of a GuiRenderState.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Minecraft minecraft;
    private final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final ScissorStack scissorStack = new ScissorStack();

    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState, int mouseX, int mouseY) {
        this.minecraft = minecraft;
        this.guiRenderState = guiRenderState;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    // Clips to the rectangle within the current clip.
    /** Clips to a rectangle in GUI coordinates, whatever the pose, within the current clip. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        // The game maps the rectangle through the current pose before clipping; here the corners
        // are used as given.
        ScreenRectangle rect = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        ScreenRectangle top = scissorStack.peek();
        scissorStack.stack.push(top == null ? rect : top.intersection(rect));
    }

    public void disableScissor() {
        scissorStack.stack.pop();
    }

    public void nextStratum() {
        guiRenderState.nextStratum();
    }

    // A solid rectangle, left out when clipped away entirely.
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        // The game's fill first swaps reversed corners; here they are kept as given, and only the
        // bounds come out ordered, through transformed.
        ScreenRectangle scissor = scissorStack.peek();
        ScreenRectangle bounds = transformed(x0, y0, x1, y1);
        if (scissor != null) bounds = bounds.intersection(scissor);
        if (bounds.isEmpty()) return;
        guiRenderState.addGuiElement(new Fill(new Matrix3x2f(pose), x0, y0, x1, y1, argb, scissor, bounds,
                RenderPipelines.GUI, TextureSetup.noTexture()));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        text(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, argb, shadow);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, argb, shadow);
    }

    // Left out when fully transparent.
    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        if ((argb >>> 24) == 0) return;
        StringBuilder codePoints = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            codePoints.appendCodePoint(codePoint);
            styles.add(style);
            return true;
        });
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        float scale = (float) Math.hypot(pose.m00(), pose.m01());
        guiRenderState.addText(new GuiTextRenderState(codePoints.toString(), styles, at.x, at.y,
                font.getSplitter().stringWidth(text) * scale, font.lineHeight * scale, scale, argb, shadow,
                scissorStack.peek()));
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        guiRenderState.setTooltip(new GuiRenderState.Tooltip(text, x, y, font.width(text)));
    }

    // Shows the text of a style's hover event as the tooltip.
    private void componentHoverEffect(Font font, Style style, int x, int y) {
        if (style != null && style.getHoverEvent() != null) {
            setTooltipForNextFrame(font, style.getHoverEvent().text(), x, y);
        }
    }

    // The whole rectangle around the given one after the pose, which only moves and scales.
    private ScreenRectangle transformed(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        int left = (int) Math.floor(Math.min(a.x, b.x));
        int top = (int) Math.floor(Math.min(a.y, b.y));
        return new ScreenRectangle(left, top, (int) Math.ceil(Math.max(a.x, b.x)) - left,
                (int) Math.ceil(Math.max(a.y, b.y)) - top);
    }

    private static class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        // The current clip, or null when nothing clips; each item keeps the one in force.
        public ScreenRectangle peek() {
            return stack.peek();
        }
    }

    // Its components scissorArea, bounds, pipeline and textureSetup answer the interface's methods.
    private record Fill(Matrix3x2f pose, int x0, int y0, int x1, int y1, int argb, ScreenRectangle scissorArea,
                        ScreenRectangle bounds, RenderPipeline pipeline, TextureSetup textureSetup)
            implements GuiElementRenderState {

        @Override
        public void buildVertices(VertexConsumer consumer) {
            consumer.addVertexWith2DPose(pose, x0, y0).setColor(argb);
            consumer.addVertexWith2DPose(pose, x0, y1).setColor(argb);
            consumer.addVertexWith2DPose(pose, x1, y1).setColor(argb);
            consumer.addVertexWith2DPose(pose, x1, y0).setColor(argb);
        }
    }
}
