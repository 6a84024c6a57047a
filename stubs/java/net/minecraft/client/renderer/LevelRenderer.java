// Stand-in for Minecraft 1.21.1's LevelRenderer: here only its static helper for outlining a box.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

public class LevelRenderer {
    /**
     * Writes the box's 12 edges into a lines buffer: two vertices per edge (24 in all), each with
     * the colour (parts 0 to 1, rounded to 0 to 255) and the edge's direction as its normal.
     */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
                                     float red, float green, float blue, float alpha) {
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        int r = Math.round(red * 255.0F);
        int g = Math.round(green * 255.0F);
        int b = Math.round(blue * 255.0F);
        int a = Math.round(alpha * 255.0F);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // Edges along x, y and z through the corner picked by i and j on the other two axes.
                line(poseStack, consumer, xs[0], ys[i], zs[j], xs[1], ys[i], zs[j], 1, 0, 0, r, g, b, a);
                line(poseStack, consumer, xs[i], ys[0], zs[j], xs[i], ys[1], zs[j], 0, 1, 0, r, g, b, a);
                line(poseStack, consumer, xs[i], ys[j], zs[0], xs[i], ys[j], zs[1], 0, 0, 1, r, g, b, a);
            }
        }
    }

    private static void line(PoseStack poseStack, VertexConsumer consumer,
                             double x0, double y0, double z0, double x1, double y1, double z1,
                             float nx, float ny, float nz, int r, int g, int b, int a) {
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        consumer.addVertex(matrix, (float) x0, (float) y0, (float) z0).setColor(r, g, b, a).setNormal(pose, nx, ny, nz);
        consumer.addVertex(matrix, (float) x1, (float) y1, (float) z1).setColor(r, g, b, a).setNormal(pose, nx, ny, nz);
    }
}
