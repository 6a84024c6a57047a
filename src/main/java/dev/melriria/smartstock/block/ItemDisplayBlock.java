package dev.melriria.smartstock.block;

import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Item display hung on the face of a block. Same-facing displays join into one wall
 * (DisplayMultiblock); a click on the wall's arrow zones turns its page, any other click opens
 * its GUI.
 */
public class ItemDisplayBlock extends Block implements EntityBlock {
    /**
     * Outward: the side the display shows to, away from the block it hangs on.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ItemDisplayBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Hangs on the clicked face, so a click on a wall faces away from it. A click on a floor or
     * ceiling faces the player.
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
        return new ItemDisplayBlockEntity(pos, state);
    }

    /**
     * Only the server ticks; the block entity itself leaves the scan to the wall's origin.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.ITEM_DISPLAY.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) ->
                ((ItemDisplayBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }

    /**
     * Runs after the item has applied the standalone choice, so the new display joins a wall only
     * when it may.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        DisplayMultiblock.rebuildAround(level, pos);
    }

    /**
     * A broken display empties its ghost filters, and the walls around it are formed again without
     * it. A change of state alone keeps everything.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        boolean removed = !state.is(newState.getBlock());
        if (removed && level.getBlockEntity(pos) instanceof ItemDisplayBlockEntity display) {
            display.clearContents(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            DisplayMultiblock.rebuildAround(level, pos);
        }
    }

    /**
     * The arrows sit at the bottom of the wall: the left one, as the viewer sees it, goes back a
     * page and the right one forward. A click anywhere else opens the display's GUI.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (level.isClientSide()
                || !(player instanceof ServerPlayer serverPlayer)
                || !(level.getBlockEntity(pos) instanceof ItemDisplayBlockEntity display)) {
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        Direction facing = state.getValue(FACING);
        Vec3 hit = hitResult.getLocation();
        float u = DisplayMultiblock.wallU(level, pos, facing, hit.x, hit.y, hit.z);
        float v = DisplayMultiblock.wallV(level, pos, facing, hit.x, hit.y, hit.z);
        if (DisplayMultiblock.isArrowZone(u, v)) {
            if (isViewerLeft(facing, u)) {
                display.previousPage();
            } else {
                display.nextPage();
            }
        } else {
            serverPlayer.openMenu(display, pos);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * wallU grows with the world coordinate. A viewer in front of a display facing north or east
     * has the larger coordinates on their left, one facing south or west the smaller ones.
     */
    private static boolean isViewerLeft(Direction facing, float wallU) {
        boolean largerOnLeft = facing == Direction.NORTH || facing == Direction.EAST;
        return largerOnLeft ? wallU >= 0.5f : wallU < 0.5f;
    }

    /**
     * The blocks this display's wall hangs on: the block behind each member, in member order, air
     * and repeats left out. A position that holds no display gives an empty list.
     */
    public static List<BlockPos> listAttachedHosts(Level level, BlockPos displayPos) {
        List<BlockPos> hosts = new ArrayList<>();
        BlockState state = level.getBlockState(displayPos);
        if (!(state.getBlock() instanceof ItemDisplayBlock)) {
            return hosts;
        }
        Direction behind = state.getValue(FACING).getOpposite();
        DisplayMultiblock.Shape shape = DisplayMultiblock.computeShape(level, displayPos);
        for (BlockPos member : DisplayMultiblock.enumerateMembers(level, shape)) {
            BlockPos host = member.relative(behind);
            if (!level.getBlockState(host).isAir() && !hosts.contains(host)) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    /**
     * Opens the GUI of one of the display's hosts as a right-click on its face toward the display
     * would. A position that is not one of listAttachedHosts is ignored.
     */
    public static void openAttachedGuiAt(Level level, BlockPos displayPos, BlockPos hostPos, ServerPlayer player) {
        if (!listAttachedHosts(level, displayPos).contains(hostPos)) {
            return;
        }
        Direction facing = level.getBlockState(displayPos).getValue(FACING);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(hostPos), facing, hostPos, false);
        level.getBlockState(hostPos).useWithoutItem(level, player, hit);
    }
}
