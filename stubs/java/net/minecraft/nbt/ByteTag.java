// Stand-in for Minecraft 1.21.1's ByteTag: one byte; booleans are stored as 0 or 1.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        // Only 0 and 1 are shared; the game caches all 256 byte values, so other values here are
        // new objects each call.
        return data == 0 ? ZERO : data == 1 ? ONE : new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return data ? ONE : ZERO;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public int getAsInt() {
        return data;
    }

    @Override
    public byte getAsByte() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag other && other.data == data;
    }

    @Override
    public int hashCode() {
        return data;
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
