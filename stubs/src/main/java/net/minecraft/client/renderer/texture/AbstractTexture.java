// Plain stand-in for the game class net.minecraft.client.renderer.texture.AbstractTexture: a texture the GUI can sample.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView textureView;

    public AbstractTexture(GpuTextureView textureView) {
        this.textureView = textureView;
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }
}
