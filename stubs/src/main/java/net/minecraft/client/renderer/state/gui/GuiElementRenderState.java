// Plain stand-in for the game class net.minecraft.client.renderer.state.gui.GuiElementRenderState: one extracted GUI element, drawn later.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.jetbrains.annotations.Nullable;

public interface GuiElementRenderState {
    // The element's vertices, in GUI units through its pose, four to a quad.
    void buildVertices(VertexConsumer consumer);

    RenderPipeline pipeline();

    TextureSetup textureSetup();

    // The clip in force when the element was extracted, or null for none.
    @Nullable
    ScreenRectangle scissorArea();

    // The area the element covers, already clipped.
    ScreenRectangle bounds();
}
