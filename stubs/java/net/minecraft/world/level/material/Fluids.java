// Stand-in for Minecraft 1.21.1's Fluids: no fluid, and water still or flowing.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final FlowingFluid WATER = new FlowingFluid("water");
    public static final Fluid FLOWING_WATER = new Fluid("flowing_water");

    private Fluids() {
    }
}
