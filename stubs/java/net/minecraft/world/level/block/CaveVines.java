// Stand-in for Minecraft 1.21.1's CaveVines: cave vines, which may carry glow berries.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface CaveVines {
    BooleanProperty BERRIES = BlockStateProperties.BERRIES;
}
