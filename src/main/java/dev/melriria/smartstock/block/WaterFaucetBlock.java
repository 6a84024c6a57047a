package dev.melriria.smartstock.block;

import dev.melriria.smartstock.block.entity.WaterFaucetBlockEntity;
import dev.melriria.smartstock.item.AlchemyNozzleItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Wall-mounted water faucet. Right-clicking it switches the water on or off. The alchemy nozzle is
 * fitted by using it on the faucet; with the nozzle, potions load their effects into the stream and
 * milk clears them.
 */
public class WaterFaucetBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    /**
     * The side the spout points to, away from the wall the faucet hangs on.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Spout height above the block's base, and its distance from the block centre toward FACING.
     * It stays inside the block's column, so the stream falls on the cells straight below.
     */
    private static final double SPOUT_Y = 0.3D;
    private static final double SPOUT_OUT = 0.25D;

    public WaterFaucetBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WATERLOGGED);
    }

    /**
     * A click on a wall points the spout away from it; a click on a floor or ceiling points it at
     * the player. A faucet placed in water source starts waterlogged.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        Direction facing = face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite();
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(WATERLOGGED, fluid.getType() == Fluids.WATER);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /**
     * The spout's position inside the block as {x, y, z}, each in 0..1. For example, NORTH gives
     * {0.5, 0.3, 0.25}.
     */
    public static double[] spoutLocal(Direction facing) {
        return new double[] {
                0.5D + facing.getStepX() * SPOUT_OUT,
                SPOUT_Y,
                0.5D + facing.getStepZ() * SPOUT_OUT
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WaterFaucetBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.WATER_FAUCET.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) ->
                ((WaterFaucetBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }

    /**
     * A broken faucet drops its nozzle. A change of state alone keeps it.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof WaterFaucetBlockEntity faucet) {
            faucet.dropUpgrades(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * The nozzle item fits the nozzle, a potion loads its effects and milk clears an infusion; the
     * block entity gives the messages. Milk on a faucet with nothing to clear, and any other item,
     * switch the water as an empty hand does.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof WaterFaucetBlockEntity faucet)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        }
        if (stack.getItem() instanceof AlchemyNozzleItem) {
            if (!level.isClientSide()) {
                faucet.tryInstallNozzle(player, stack);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        if (stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION)) {
            if (!level.isClientSide()) {
                faucet.tryLoadPotion(player, stack, hand);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        if (stack.is(Items.MILK_BUCKET) && faucet.hasInfusion()) {
            if (!level.isClientSide()) {
                faucet.tryClearWithMilk(player, stack, hand);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    /**
     * The new state is shown on the action bar.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WaterFaucetBlockEntity faucet) {
            faucet.toggleEnabled();
            player.displayClientMessage(faucet.statusMessage(), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
