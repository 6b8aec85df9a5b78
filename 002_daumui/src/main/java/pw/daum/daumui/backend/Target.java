/*
 * Draws through a GuiGraphicsExtractor that bind must supply before any other instance method
 * runs. Pose, scissor and text calls forward to it. Solid shapes are bracketed by shapes() and
 * shaped(): the vertices between them flow through vertex into one pooled element that shaped then
 * queues. Icons are queued immediately as a textured quad.
 */
package pw.daum.daumui.backend;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;

import pw.daum.daumui.core.Shapes;

/**
 * The vanilla {@link GuiGraphicsExtractor} backend.
 */
public final class Target implements Shapes.Sink {
    private GuiGraphicsExtractor g;
    private Elements.Element shape;
    private Object iconView;
    private TextureSetup iconTextures;

    public void bind(GuiGraphicsExtractor g) {
        this.g = g;
    }

    public static float pixel() {
        // Size of one physical pixel in GUI units. At GUI scale 2 this is 0.5.
        return 1f / Minecraft.getInstance().getWindow().getGuiScale();
    }

    public int width() {
        return g.guiWidth();
    }

    public int height() {
        return g.guiHeight();
    }

    public void clip(int x0, int y0, int x1, int y1) {
        g.enableScissor(x0, y0, x1, y1);
    }

    public void unclip() {
        g.disableScissor();
    }

    /**
     * Each {@link #push} pairs with one {@link #pop}.
     */
    public void push() {
        g.pose().pushMatrix();
    }

    public void pop() {
        g.pose().popMatrix();
    }

    public void translate(float x, float y) {
        g.pose().translate(x, y);
    }

    public void scale(float s) {
        g.pose().scale(s, s);
    }

    /**
     * No-op; elements are enqueued as they are built.
     */
    public void flush() {
    }

    /**
     * Vertices go straight into a pooled element.
     */
    public Shapes.Sink shapes() {
        // Returns this rather than the element, so vertex must be called between shapes and
        // shaped; outside that span shape is null.
        shape = Elements.start(g, null);
        return this;
    }

    public void shaped() {
        shape.end(g);
        shape = null;
    }

    public void text(FormattedCharSequence text, float x, float y, int argb) {
        // Nearly transparent text is skipped.
        if ((argb >>> 24) < 4) return;
        Matrix3x2fStack pose = g.pose();
        // The pose is translated so text draws at its origin; popping restores the caller's pose.
        pose.pushMatrix();
        pose.translate(x, y);
        g.text(Minecraft.getInstance().font, text, 0, 0, argb, false);
        pose.popMatrix();
    }

    /**
     * @param texture     a {@link Identifier} naming a registered texture
     * @param texels      unused; UVs span the whole texture
     */
    public void icon(Object texture, int texels, float x, float y, float size, int argb) {
        AbstractTexture icon = Minecraft.getInstance().getTextureManager().getTexture((Identifier) texture);
        // The texture setup is rebuilt only when the texture view differs from the last icon's, so
        // repeated draws of one icon reuse it.
        if (icon.getTextureView() != iconView) {
            iconView = icon.getTextureView();
            iconTextures = TextureSetup.singleTexture(icon.getTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
        }
        Elements.Element e = Elements.start(g, iconTextures);
        // Corners run top-left, bottom-left, bottom-right, top-right, with UVs from 0 to 1 across
        // the whole texture. size is used for both width and height.
        e.vertex(x, y, 0, 0, argb);
        e.vertex(x, y + size, 0, 1, argb);
        e.vertex(x + size, y + size, 1, 1, argb);
        e.vertex(x + size, y, 1, 0, argb);
        e.end(g);
    }

    @Override
    public void vertex(float x, float y, int argb) {
        shape.vertex(x, y, argb);
    }

    public static Object texture(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
