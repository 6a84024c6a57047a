// Stand-in for Minecraft 1.21.1's Shapes: the shared block shapes.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(true, false);
    private static final VoxelShape BLOCK = new VoxelShape(false, true);
    private static final VoxelShape PARTIAL = new VoxelShape(false, false);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A shape smaller than the whole block; the stand-in does not keep its bounds. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        boolean full = x1 <= 0 && y1 <= 0 && z1 <= 0 && x2 >= 1 && y2 >= 1 && z2 >= 1;
        return full ? BLOCK : x1 >= x2 || y1 >= y2 || z1 >= z2 ? EMPTY : PARTIAL;
    }
}
