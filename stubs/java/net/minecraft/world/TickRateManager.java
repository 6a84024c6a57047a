// Stand-in for Minecraft 1.21.1's TickRateManager: how many ticks a level runs per second.
package net.minecraft.world;

public class TickRateManager {
    private final float tickrate = 20.0F;

    /** Ticks per second; the stand-in has no /tick command, so it stays at the game's 20. */
    public float tickrate() {
        return tickrate;
    }
}
