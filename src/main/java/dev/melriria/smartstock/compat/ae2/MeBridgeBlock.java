/*
 * Block for the ME bridge. Each placed block gets a MeBridgeBlockEntity, and on the server the
 * game calls that entity's serverTick every tick through the ticker below. A right-click with an
 * empty hand shows the entity's status text to the player. Holding the linking tool bypasses the
 * block's own use, so the tool's handling runs instead.
 */
package dev.melriria.smartstock.compat.ae2;

import dev.melriria.smartstock.item.LinkingToolItem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * ME bridge. Placed beside an AE2 grid, its block entity exposes the grid's items as an item
 * handler. Right-clicking it shows whether it is connected.
 */
public class MeBridgeBlock extends Block implements EntityBlock {

    public MeBridgeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MeBridgeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client and none for any other block entity type, so the
        // unchecked cast below only ever sees the bridge's own type.
        if (level.isClientSide() || type != Ae2BlockEntities.ME_BRIDGE.get()) {
            return null;
        }
        // The lambda ignores the level, position and state it is given; the block entity does all
        // its work in serverTick.
        return (tickLevel, pos, tickState, blockEntity) -> ((MeBridgeBlockEntity) blockEntity).serverTick();
    }

    /**
     * The linking tool passes through to its own use, which links the bridge as storage.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Returning SKIP_DEFAULT_BLOCK_INTERACTION means useWithoutItem is not run for this click,
        // and the item's own use runs instead.
        if (stack.getItem() instanceof LinkingToolItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    /**
     * The connection state is shown on the action bar.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Only the server reads the block entity. If the position holds no bridge entity, nothing
        // is shown.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MeBridgeBlockEntity bridge) {
            player.displayClientMessage(bridge.getStatusText(), true);
        }
        // Each side reports success, so the client swings the arm and the server consumes the
        // click.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
