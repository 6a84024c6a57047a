// Stand-in for Minecraft 1.21.1's FluidState: the fluid in a block, its amount and whether it is a source.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public record FluidState(Fluid fluid, int amount, boolean source) {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, 0, false);
    public static final FluidState WATER_SOURCE = new FluidState(Fluids.WATER, 8, true);

    /** Flowing water with the given amount, 1..8. */
    public static FluidState flowingWater(int amount) {
        return new FluidState(Fluids.FLOWING_WATER, amount, false);
    }

    /** The block that holds only this fluid: air, a water source, or flowing water. */
    public BlockState createLegacyBlock() {
        if (isEmpty()) {
            return Blocks.AIR.defaultBlockState();
        }
        return Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, source ? 0 : 8 - amount);
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag == FluidTags.WATER && (fluid == Fluids.WATER || fluid == Fluids.FLOWING_WATER);
    }
}
