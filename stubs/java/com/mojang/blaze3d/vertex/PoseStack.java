// Stand-in for Minecraft 1.21.1's PoseStack: a stack of transform matrices on JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    /** Starts with one pose: the identity position matrix and the identity normal matrix. */
    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** Saves the current pose: pushes a copy of it, which the next transforms change. */
    public void pushPose() {
        Pose top = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** Goes back to the pose saved by the matching {@link #pushPose()}. */
    public void popPose() {
        poses.removeLast();
    }

    /** The current pose. */
    public Pose last() {
        return poses.getLast();
    }

    public void translate(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    /**
     * Scales the position matrix. The normal matrix takes the inverse scale, brought back to a
     * determinant of plus or minus one, so normals keep their length and a uniform scale only
     * flips them when it is negative.
     */
    public void scale(float x, float y, float z) {
        Pose top = poses.getLast();
        top.pose.scale(x, y, z);
        float ix = 1.0F / x;
        float iy = 1.0F / y;
        float iz = 1.0F / z;
        float norm = (float) (1.0 / Math.cbrt(Math.abs((double) ix * iy * iz)));
        top.normal.scale(ix * norm, iy * norm, iz * norm);
    }

    /** Rotates both the position matrix and the normal matrix. */
    public void mulPose(Quaternionf rotation) {
        Pose top = poses.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** One entry of the stack: the position matrix and the matrix that turns normals with it. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** The position matrix (live: changes made to it change this pose). */
        public Matrix4f pose() {
            return pose;
        }

        /** The normal matrix (live: changes made to it change this pose). */
        public Matrix3f normal() {
            return normal;
        }
    }
}
