// Stand-in for Minecraft 1.21.1's Axis: rotations about the world axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** Rotation about +Y (counter-clockwise seen from above, by the right-hand rule). */
    Axis YP = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));

    /** The rotation about this axis by the angle, in degrees. */
    Quaternionf rotationDegrees(float degrees);
}
