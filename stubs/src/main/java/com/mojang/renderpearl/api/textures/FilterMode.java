// Plain stand-in for the game class com.mojang.renderpearl.api.textures.FilterMode: how a texture is sampled between texels.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
