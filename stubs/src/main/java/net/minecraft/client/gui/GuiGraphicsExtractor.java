// Plain stand-in for the game class net.minecraft.client.gui.GuiGraphicsExtractor: turns GUI draw calls into items of a GuiRenderState.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Positions go through {@link #pose()}; every item records the scissor in force when it was
 * extracted. Items go into the current stratum of the render state.
 */
public class GuiGraphicsExtractor {
    private final Minecraft minecraft;
    private final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final ScissorStack scissorStack;

    /**
     * The stand-in draws no hover effects of its own, so the mouse position is not kept.
     */
    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState, int mouseX, int mouseY) {
        this.minecraft = minecraft;
        this.guiRenderState = guiRenderState;
        this.scissorStack = new ScissorStack();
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

    /** Clips to the rectangle (through the pose) within the current clip, until disableScissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissorStack.push(transformed(x0, y0, x1, y1));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    /** Items from now on go to a new stratum, drawn above everything so far. */
    public void nextStratum() {
        guiRenderState.nextStratum();
    }

    /** A solid rectangle from (x0, y0) to (x1, y1); corners may come in either order. */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        int left = Math.min(x0, x1);
        int top = Math.min(y0, y1);
        int right = Math.max(x0, x1);
        int bottom = Math.max(y0, y1);
        ScreenRectangle scissor = scissorStack.peek();
        ScreenRectangle bounds = transformed(left, top, right, bottom);
        if (scissor != null) bounds = bounds.intersection(scissor);
        // A rectangle with nothing left to show is not drawn at all.
        if (bounds.isEmpty()) return;
        guiRenderState.addGuiElement(new Fill(new Matrix3x2f(pose), left, top, right, bottom, argb, scissor, bounds));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        text(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, argb, shadow);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, argb, shadow);
    }

    /** Records a run of text with its top left corner at (x, y); fully transparent text is not drawn. */
    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        if ((argb >>> 24) == 0) return;
        StringBuilder codePoints = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        List<Float> advances = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            codePoints.appendCodePoint(codePoint);
            styles.add(style);
            advances.add(font.getSplitter()
                    .stringWidth(FormattedCharSequence.forward(Character.toString(codePoint), style)));
            return true;
        });
        float[] widths = new float[advances.size()];
        for (int i = 0; i < widths.length; i++) widths[i] = advances.get(i);
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        float scale = (float) Math.hypot(pose.m00(), pose.m01());
        guiRenderState.addText(new GuiTextRenderState(codePoints.toString(), List.copyOf(styles), widths,
                at.x, at.y, scale, argb, shadow, font.lineHeight, scissorStack.peek()));
    }

    /** Shows the text beside the mouse at (x, y), above everything drawn this frame. */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        guiRenderState.setTooltip(new GuiRenderState.Tooltip(text, x, y, font.width(text)));
    }

    /** A style with a show-text hover event shows that text as the tooltip. */
    private void componentHoverEffect(Font font, @Nullable Style style, int x, int y) {
        if (style == null || style.getHoverEvent() == null) return;
        setTooltipForNextFrame(font, style.getHoverEvent().text(), x, y);
    }

    /** The smallest whole rectangle holding the given one after the pose. */
    private ScreenRectangle transformed(int x0, int y0, int x1, int y1) {
        Vector2f corner = new Vector2f();
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        int[] xs = {x0, x1, x1, x0};
        int[] ys = {y0, y0, y1, y1};
        for (int i = 0; i < 4; i++) {
            pose.transformPosition(xs[i], ys[i], corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
        }
        int left = (int) Math.floor(minX);
        int top = (int) Math.floor(minY);
        return new ScreenRectangle(left, top, (int) Math.ceil(maxX) - left, (int) Math.ceil(maxY) - top);
    }

    /** The nested clips; the top is the intersection of all pushed rectangles. */
    private static class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        /** The only constructor: starts with nothing clipped. */
        ScissorStack() {
        }

        void push(ScreenRectangle rect) {
            ScreenRectangle top = peek();
            stack.push(top == null ? rect : top.intersection(rect));
        }

        void pop() {
            if (stack.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
            stack.pop();
        }

        /** The current clip, or null when nothing clips. */
        @Nullable
        public ScreenRectangle peek() {
            return stack.peek();
        }
    }

    /** A solid quad made by fill(). */
    private record Fill(Matrix3x2f pose, int x0, int y0, int x1, int y1, int argb,
                        @Nullable ScreenRectangle scissorArea, ScreenRectangle bounds)
            implements GuiElementRenderState {

        @Override
        public void buildVertices(VertexConsumer consumer) {
            consumer.addVertexWith2DPose(pose, x0, y0).setColor(argb);
            consumer.addVertexWith2DPose(pose, x0, y1).setColor(argb);
            consumer.addVertexWith2DPose(pose, x1, y1).setColor(argb);
            consumer.addVertexWith2DPose(pose, x1, y0).setColor(argb);
        }

        @Override
        public RenderPipeline pipeline() {
            return RenderPipelines.GUI;
        }

        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }
    }
}
