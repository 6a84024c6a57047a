// Stand-in for Minecraft 1.21.1's Vec3i: three whole coordinates.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public double distSqr(Vec3i other) {
        double dx = x - other.getX();
        double dy = y - other.getY();
        double dz = z - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i other) {
        if (y != other.getY()) {
            return Integer.compare(y, other.getY());
        }
        return z != other.getZ() ? Integer.compare(z, other.getZ()) : Integer.compare(x, other.getX());
    }

    @Override
    public String toString() {
        // Prints [1, 2, 3], where the game's Vec3i prints Vec3i{x=1, y=2, z=3}.
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
