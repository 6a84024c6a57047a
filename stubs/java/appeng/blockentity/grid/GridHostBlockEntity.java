// Stand-in for an AE2 network block entity: holds one node, reached through every face, of a grid with in-memory storage.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.block.grid.GridHostBlock;
import appeng.me.Grid;
import appeng.me.GridNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GridHostBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    public static final BlockEntityType<GridHostBlockEntity> TYPE =
            BlockEntityType.Builder.of(GridHostBlockEntity::new, GridHostBlock.INSTANCE).build(null);

    private final IGridNode node = new GridNode(new Grid());

    public GridHostBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /** The same node on every face. */
    @Override
    public IGridNode getGridNode(Direction dir) {
        return node;
    }
}
