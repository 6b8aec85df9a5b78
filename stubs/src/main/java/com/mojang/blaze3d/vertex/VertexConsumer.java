// Plain stand-in for the game class com.mojang.blaze3d.vertex.VertexConsumer: receives the vertices of a GUI element.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2fc;

public interface VertexConsumer {
    // Starts a vertex at (x, y) moved by the pose; the others set the current vertex.
    VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(int argb);
}
