/*
 * Hands out reusable GUI render-state elements that collect solid or textured vertices and queue
 * themselves for drawing. A caller gets an element from start, which copies the extractor's
 * current pose and scissor into it. Vertices are then appended through vertex. end computes
 * clipped integer screen bounds and adds the element to the extractor's render state only when
 * something is visible. reclaim rewinds the pool so later start calls hand out, and overwrite, the
 * same Element objects again. made and take form a one-slot handoff for a Scissors value.
 */
package pw.daum.daumui.backend;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

import pw.daum.daumui.core.Shapes;

/**
 * Pooled {@link GuiElementRenderState} emitters. {@code reclaim()} makes the
 * whole pool available for reuse again.
 */
public final class Elements {
    public interface Extractor {
        GuiRenderState daumui$state();

        Scissors daumui$scissors();
    }

    public interface Scissors {
        ScreenRectangle daumui$scissor();
    }

    private static final List<Element> POOL = new ArrayList<>();
    private static int used;
    private static Scissors made;

    private Elements() {
    }

    /**
     * Overwrites any Scissors stored earlier that was not yet taken.
     */
    public static void made(Scissors scissors) {
        made = scissors;
    }

    public static Scissors take() {
        // Take clears the slot, so a second take returns null until made is called again.
        Scissors scissors = made;
        made = null;
        return scissors;
    }

    public static void reclaim() {
        used = 0;
    }

    /**
     * @param textures {@code null} for solid color, a single-texture setup for images
     */
    static Element start(GuiGraphicsExtractor g, TextureSetup textures) {
        // The pool grows only when every existing element is in use. With used at 3 and three
        // pooled elements, a fourth is added and used becomes 4.
        if (used == POOL.size()) POOL.add(new Element());
        Element e = POOL.get(used++);
        e.start(g, textures);
        return e;
    }

    /**
     * Pooled solid or textured vertices with a clipped 2D bounding box.
     */
    static final class Element implements GuiElementRenderState, Shapes.Sink {
        private final Matrix3x2f pose = new Matrix3x2f();
        private final Vector2f corner = new Vector2f();
        /**
         * xy and uv hold two floats per vertex and argb holds one, so 512 floats match 256
         * vertices.
         */
        private float[] xy = new float[512];
        private float[] uv = new float[512];
        private int[] argb = new int[256];
        private int n;
        private TextureSetup textures;
        private ScreenRectangle scissor;
        private ScreenRectangle bounds;
        private float minX, minY, maxX, maxY;
        private int x0, y0, x1, y1;

        private void start(GuiGraphicsExtractor g, TextureSetup textures) {
            pose.set(g.pose());
            scissor = ((Extractor) g).daumui$scissors().daumui$scissor();
            this.textures = textures;
            n = 0;
            // Infinite starting values let the first vertex set both the minimum and the maximum.
            minX = minY = Float.POSITIVE_INFINITY;
            maxX = maxY = Float.NEGATIVE_INFINITY;
        }

        @Override
        public void vertex(float x, float y, int color) {
            vertex(x, y, 0, 0, color);
        }

        /**
         * Grows when a huge geometry stream requires room; otherwise this is
         * allocation-free pooled vertex emission.
         *
         * @param u texture U
         * @param v texture V
         */
        void vertex(float x, float y, float u, float v, int color) {
            // Only argb is checked because all three arrays double together. The 257th vertex
            // grows them to 512 colors and 1024 floats.
            if (n == argb.length) {
                xy = Arrays.copyOf(xy, xy.length * 2);
                uv = Arrays.copyOf(uv, uv.length * 2);
                argb = Arrays.copyOf(argb, argb.length * 2);
            }
            xy[2 * n] = x; xy[2 * n + 1] = y;
            uv[2 * n] = u; uv[2 * n + 1] = v;
            argb[n++] = color;
            minX = Math.min(minX, x); minY = Math.min(minY, y);
            maxX = Math.max(maxX, x); maxY = Math.max(maxY, y);
        }

        /**
         * Enqueues the element when it produced visible clipped vertices.
         *
         * @param g target backend for this operation
         */
        void end(GuiGraphicsExtractor g) {
            // With no vertices the box is still infinite, so n is tested before computing bounds.
            if (n > 0 && bound()) ((Extractor) g).daumui$state().addGuiElement(this);
        }

        /**
         * Scissor-excluded and empty states are not added.
         */
        private boolean bound() {
            // All four box corners go through the pose, since a scaled or rotated pose can move
            // any corner to the extreme. Floor and ceil widen fractional edges, so a corner at
            // 10.4 gives left 10 and right 11.
            x0 = y0 = Integer.MAX_VALUE;
            x1 = y1 = Integer.MIN_VALUE;
            reach(minX, minY); reach(minX, maxY); reach(maxX, minY); reach(maxX, maxY);
            if (scissor != null) {
                x0 = Math.max(x0, scissor.left());
                y0 = Math.max(y0, scissor.top());
                x1 = Math.min(x1, scissor.right());
                y1 = Math.min(y1, scissor.bottom());
            }
            // A box that is empty after scissor clipping is neither queued nor given bounds.
            if (x0 >= x1 || y0 >= y1) return false;
            // The previous rectangle is kept when its edges are unchanged, avoiding an allocation
            // for elements redrawn at the same place.
            if (bounds == null || bounds.left() != x0 || bounds.top() != y0
                    || bounds.right() != x1 || bounds.bottom() != y1) {
                bounds = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
            }
            return true;
        }

        private void reach(float x, float y) {
            pose.transformPosition(x, y, corner);
            x0 = Math.min(x0, (int) Math.floor(corner.x));
            y0 = Math.min(y0, (int) Math.floor(corner.y));
            x1 = Math.max(x1, (int) Math.ceil(corner.x));
            y1 = Math.max(y1, (int) Math.ceil(corner.y));
        }

        @Override
        public void buildVertices(VertexConsumer vc) {
            // Solid elements emit no UVs, which matches the untextured GUI pipeline chosen in
            // pipeline().
            if (textures == null) {
                for (int i = 0; i < n; i++)
                    vc.addVertexWith2DPose(pose, xy[2 * i], xy[2 * i + 1]).setColor(argb[i]);
            } else {
                for (int i = 0; i < n; i++)
                    vc.addVertexWith2DPose(pose, xy[2 * i], xy[2 * i + 1])
                            .setUv(uv[2 * i], uv[2 * i + 1]).setColor(argb[i]);
            }
        }

        @Override
        public RenderPipeline pipeline() {
            return textures == null ? RenderPipelines.GUI : RenderPipelines.GUI_TEXTURED;
        }

        @Override
        public TextureSetup textureSetup() {
            return textures == null ? TextureSetup.noTexture() : textures;
        }

        @Override
        public ScreenRectangle scissorArea() {
            return scissor;
        }

        @Override
        public ScreenRectangle bounds() {
            return bounds;
        }
    }
}
