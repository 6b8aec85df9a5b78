// Plain stand-in for the game class com.mojang.blaze3d.systems.RenderSystem: global render objects.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }
}
