// Stand-in for Minecraft 1.21.1's Tag: one value of the game's named binary data (NBT), with its type id.
package net.minecraft.nbt;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    /** Matches any numeric tag in CompoundTag.contains(key, type). */
    int TAG_ANY_NUMERIC = 99;

    /** This tag's type, one of the TAG_* ids. */
    byte getId();

    /** A deep copy (primitive tags are immutable and return themselves). */
    Tag copy();

    /** The value as text: the string itself for a string tag, its SNBT form otherwise. */
    default String getAsString() {
        return toString();
    }
}
