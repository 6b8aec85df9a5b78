// Plain stand-in for the game class net.minecraft.client.renderer.RenderPipelines: the pipelines GUI elements use.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI = new RenderPipeline("GUI");
    // Coloured vertices that also sample a texture.
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("GUI_TEXTURED");

    private RenderPipelines() {
    }
}
