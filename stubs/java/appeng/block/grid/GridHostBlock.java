// Stand-in for an AE2 network block (a controller or cable): a block whose block entity joins an ME grid.
package appeng.block.grid;

import appeng.blockentity.grid.GridHostBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class GridHostBlock extends Block implements EntityBlock {
    /** The one grid host block; placing it makes a host with a grid of its own. */
    public static final GridHostBlock INSTANCE = new GridHostBlock(BlockBehaviour.Properties.of());

    public GridHostBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GridHostBlockEntity(pos, state);
    }
}
