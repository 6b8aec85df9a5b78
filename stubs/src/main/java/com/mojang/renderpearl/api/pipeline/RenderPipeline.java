// Plain stand-in for the game class com.mojang.renderpearl.api.pipeline.RenderPipeline: a named way of drawing vertices.
package com.mojang.renderpearl.api.pipeline;

/**
 * Only the name is kept: the frame output prints it as the element's kind.
 */
public record RenderPipeline(String name) {
}
