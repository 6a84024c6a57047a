/*
 * Ties the crop farmer block to its block entity. The server tick is handed to
 * CropFarmerBlockEntity.serverTick, while the client gets no ticker. A right-click with an empty
 * hand opens the block entity as a menu on the server only. The linking tool is stopped before
 * that use so that the item can handle the click itself.
 */
package dev.melriria.smartstock.block;

import dev.melriria.smartstock.block.entity.CropFarmerBlockEntity;
import dev.melriria.smartstock.item.LinkingToolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
 * Crop farmer: harvests the mature crops around it on the server tick. Right-clicking it opens its
 * GUI.
 */
public class CropFarmerBlock extends Block implements EntityBlock {

    public CropFarmerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CropFarmerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null here means no ticker, so the client never runs farming. A block entity of
        // any other type is also left alone.
        if (level.isClientSide() || type != ModBlockEntities.CROP_FARMER.get()) {
            return null;
        }
        // The cast is sound because the type check above passed. The level is a ServerLevel
        // because client levels were already turned away.
        return (tickLevel, pos, tickState, blockEntity) ->
                ((CropFarmerBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }

    /**
     * The linking tool skips the block's own use, so its useOn selects this farmer instead of
     * opening the GUI.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.getItem() instanceof LinkingToolItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Any other item gets the default result, which lets the click go on to useWithoutItem as
        // if the hand were empty.
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // All three checks must pass. On the client, with a non-server player, or with no farmer
        // entity at this position, nothing opens.
        if (!level.isClientSide()
                && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof CropFarmerBlockEntity farmer) {
            // The farmer serves as the menu provider, and pos goes along as extra data so the
            // client menu can find the block.
            serverPlayer.openMenu(farmer, pos);
        }
        // SUCCESS on the client makes the hand swing; CONSUME on the server ends the interaction.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
