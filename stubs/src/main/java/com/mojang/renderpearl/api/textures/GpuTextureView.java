// Plain stand-in for the game class com.mojang.renderpearl.api.textures.GpuTextureView: a loaded texture image.
package com.mojang.renderpearl.api.textures;

import java.awt.image.BufferedImage;

public final class GpuTextureView {
    private final BufferedImage image;

    public GpuTextureView(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage image() {
        return image;
    }
}
