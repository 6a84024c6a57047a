// Stand-in for Minecraft 1.21.1's SimpleWaterloggedBlock: marks a block that can hold a water source.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
