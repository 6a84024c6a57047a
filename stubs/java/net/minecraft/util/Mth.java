// Stand-in for Minecraft 1.21.1's Mth: the game's small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** The value held within min and max. */
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** As the game does: a value below min gives min, otherwise at most max (NaN gives max). */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
