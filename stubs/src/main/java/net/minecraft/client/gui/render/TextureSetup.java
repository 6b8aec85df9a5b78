// Plain stand-in for the game class net.minecraft.client.gui.render.TextureSetup: the texture (if any) an element samples.
package net.minecraft.client.gui.render;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

// The texture is null when the element is solid colour.
public record TextureSetup(@Nullable GpuTextureView texture, @Nullable GpuSampler sampler) {
    private static final TextureSetup NONE = new TextureSetup(null, null);

    public static TextureSetup noTexture() {
        return NONE;
    }

    public static TextureSetup singleTexture(GpuTextureView texture, GpuSampler sampler) {
        return new TextureSetup(texture, sampler);
    }
}
