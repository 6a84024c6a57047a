// Stand-in for Minecraft 1.21.1's FlowingFluid: a fluid that has a source state.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    public FlowingFluid(String name) {
        super(name);
    }

    /** The fluid's full source state. */
    public FluidState getSource(boolean falling) {
        return FluidState.WATER_SOURCE;
    }
}
