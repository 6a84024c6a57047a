/*
 * Defines the water drain block. It keeps two state flags, ENABLED and WATERLOGGED, and passes
 * server ticks to WaterDrainBlockEntity. A right-click toggles the block entity and then reports
 * the new state, in that order, so the message reflects the change. While WATERLOGGED is set, the
 * block reports a still water source as its fluid.
 */
package dev.melriria.smartstock.block;

import dev.melriria.smartstock.block.entity.WaterDrainBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Water drain. Right-clicking it switches it on or off; while on, its block entity removes the
 * water of the room around it.
 */
public class WaterDrainBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    /**
     * Mirrors the block entity's enabled flag, which the block entity keeps in step.
     */
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");
    /**
     * This is the vanilla waterlogged property, so the block takes part in the game's normal
     * waterlogging through SimpleWaterloggedBlock.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public WaterDrainBlock(Properties properties) {
        super(properties);
        // A freshly made drain starts off and dry. Placement changes only WATERLOGGED.
        registerDefaultState(defaultBlockState().setValue(ENABLED, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, or the setValue calls in the constructor would fail.
        builder.add(ENABLED, WATERLOGGED);
    }

    /**
     * A drain placed in water source starts waterlogged.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        // Flowing water has its own fluid type, so only a source gives true. Air or lava gives
        // false.
        return defaultBlockState().setValue(WATERLOGGED, fluid.getType() == Fluids.WATER);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged drain reports a still source with its falling flag set to false. When dry,
        // it falls back to the default fluid state.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WaterDrainBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Draining runs only on the server, and only for the drain's own block-entity type.
        if (level.isClientSide() || type != ModBlockEntities.WATER_DRAIN.get()) {
            return null;
        }
        // The type check makes the cast sound, and a non-client level here is a ServerLevel.
        return (tickLevel, pos, tickState, blockEntity) ->
                ((WaterDrainBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }

    /**
     * The new state is shown on the action bar.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Any player can toggle the drain, with no ServerPlayer check. Toggling runs only on the
        // server and only when the drain entity exists.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WaterDrainBlockEntity drain) {
            drain.toggleEnabled();
            // statusMessage is read after toggleEnabled, so it shows the state the drain has just
            // switched to.
            player.displayClientMessage(drain.statusMessage(), true);
        }
        // SUCCESS on the client swings the hand; CONSUME on the server ends the interaction.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
