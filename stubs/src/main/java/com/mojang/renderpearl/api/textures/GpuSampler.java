// Plain stand-in for the game class com.mojang.renderpearl.api.textures.GpuSampler: sampling settings for a texture.
package com.mojang.renderpearl.api.textures;

/**
 * Coordinates outside 0..1 are always clamped to the edge texels.
 */
public record GpuSampler(FilterMode filter) {
}
