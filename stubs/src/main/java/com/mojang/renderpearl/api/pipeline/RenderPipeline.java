// Plain stand-in for the game class com.mojang.renderpearl.api.pipeline.RenderPipeline: a named way of drawing vertices.
package com.mojang.renderpearl.api.pipeline;

// The frame output prints the name as the element's kind.
public record RenderPipeline(String name) {
}
