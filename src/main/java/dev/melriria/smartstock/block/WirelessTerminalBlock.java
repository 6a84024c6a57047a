package dev.melriria.smartstock.block;

import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;
import dev.melriria.smartstock.item.LinkingToolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Wall-mounted wireless terminal. Terminals facing the same way side by side form one panel
 * (WirelessMultiblock), and a right-click anywhere on it opens the panel's origin.
 */
public class WirelessTerminalBlock extends Block implements EntityBlock {
    /**
     * The side the screen faces, away from the wall it hangs on.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public WirelessTerminalBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * A click on a wall faces away from that wall. A click on a floor or ceiling faces the player.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        Direction facing = face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WirelessTerminalBlockEntity(pos, state);
    }

    /**
     * Runs after the block entity exists, so the new terminal joins the panels around it.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        WirelessMultiblock.rebuildAround(level, pos);
    }

    /**
     * A broken terminal drops its own upgrades; the panels around it are formed again without it.
     * A change of state alone keeps everything.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        boolean removed = !state.is(newState.getBlock());
        if (removed && level.getBlockEntity(pos) instanceof WirelessTerminalBlockEntity terminal) {
            terminal.dropUpgrades(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            WirelessMultiblock.rebuildAround(level, pos);
        }
    }

    /**
     * The linking tool skips the block's own use, so its useOn selects this panel's origin instead
     * of opening the menu.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.getItem() instanceof LinkingToolItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    /**
     * Opens the menu on the panel's origin, which holds the links, for a player within reach of the
     * origin; its lists are refreshed from the linked stock terminals first and sent after the menu
     * opens.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide()
                && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof WirelessTerminalBlockEntity terminal
                && terminal.isWithinRange(serverPlayer)) {
            WirelessTerminalBlockEntity origin = terminal.getOriginEntity();
            origin.refreshTerminal();
            serverPlayer.openMenu(origin, origin.getBlockPos());
            origin.syncTo(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
