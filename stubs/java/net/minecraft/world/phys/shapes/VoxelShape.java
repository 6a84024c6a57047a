// Stand-in for Minecraft 1.21.1's VoxelShape: here only empty, a full block, or a part of one.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    private final boolean empty;
    private final boolean fullBlock;

    VoxelShape(boolean empty, boolean fullBlock) {
        this.empty = empty;
        this.fullBlock = fullBlock;
    }

    public boolean isEmpty() {
        return empty;
    }

    /** True for the whole 1x1x1 cube, as BlockState.isCollisionShapeFullBlock asks. */
    public boolean isFullBlock() {
        return fullBlock;
    }
}
