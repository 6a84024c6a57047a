// Stand-in for Minecraft 1.21.1's NumericTag: a tag holding a number.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract Number getAsNumber();
}
