// Plain stand-in for the game class com.mojang.renderpearl.api.textures.GpuSampler: sampling settings for a texture.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter) {
}
