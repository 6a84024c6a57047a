// Stand-in for Minecraft 1.21.1's VertexConsumer: where a renderer writes vertices, one call per attribute.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /** Starts a vertex at (x, y, z) moved by the matrix; the setters after it fill its attributes. */
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    /** The colour, each part 0 to 255. */
    VertexConsumer setColor(int red, int green, int blue, int alpha);

    /** The texture coordinate. */
    VertexConsumer setUv(float u, float v);

    /** The packed overlay coordinate (see OverlayTexture). */
    VertexConsumer setOverlay(int overlay);

    /** The packed light (see LightTexture.pack). */
    VertexConsumer setLight(int packedLight);

    /** The normal as given. */
    VertexConsumer setNormal(float x, float y, float z);

    /** The normal turned by the pose's normal matrix. */
    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
