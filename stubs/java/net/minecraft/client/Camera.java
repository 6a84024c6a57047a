// Stand-in for Minecraft 1.21.1's Camera: where the level is seen from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    /** The camera's position in the world. */
    public Vec3 getPosition() {
        return position;
    }

    /** Moves the camera (the host sets it before drawing a frame). */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
