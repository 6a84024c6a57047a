// Stand-in for Minecraft 1.21.1's IntTag: one int.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        // Always a new tag; the game reuses cached tags for values -128 to 1024.
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public int getAsInt() {
        return data;
    }

    @Override
    public byte getAsByte() {
        return (byte) data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag other && other.data == data;
    }

    @Override
    public int hashCode() {
        return data;
    }

    @Override
    public String toString() {
        return Integer.toString(data);
    }
}
