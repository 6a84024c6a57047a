/*
 * Block rules and bounded searches for rooms served by water drain and faucet blocks. Predicates
 * classify a state as water, as needing a drain, as a room wall (a full-collision solid or a water
 * device) or as fillable. Range checks bound the box around a device. clearRoomWaterlogged and
 * hasEnabledDrainNearby share one breadth-first walk over six neighbours from a start cell. The
 * walk stops at walls, lets devices through, stays inside the whole-room box and in loaded chunks,
 * and tracks packed positions in a visited set under a scan cap. removeWater and placeWater write
 * changes back to the level.
 */
package dev.melriria.smartstock.craft;

import dev.melriria.smartstock.block.WaterDrainBlock;
import dev.melriria.smartstock.block.WaterFaucetBlock;
import dev.melriria.smartstock.block.entity.WaterDrainBlockEntity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;

public final class RoomWaterHelper {

    /**
     * Zero marks whole-room mode in the range cycle, not a radius of zero.
     */
    public static final int RANGE_WHOLE = 0;
    /**
     * Order of the range cycle; nextRange steps through it and wraps from whole room back to 4.
     */
    public static final int[] RANGE_STEPS = {4, 8, 12, 16, 24, RANGE_WHOLE};
    /**
     * Half-extents of the whole-room box: 64 blocks each way horizontally and 48 vertically.
     */
    public static final int WHOLE_ROOM_XZ = 64;
    public static final int WHOLE_ROOM_Y = 48;

    /**
     * Faucet reach: 6 blocks each way on X and Z, from the spout's level down to 10 below, and
     * never above it.
     */
    public static final int FAUCET_XZ = 6;
    public static final int FAUCET_Y_DOWN = 10;
    public static final int FAUCET_Y_UP = 0;

    private RoomWaterHelper() {
    }

    /**
     * Per-axis box test, not a sphere. In custom mode the vertical limit is at least 8, so radius
     * 4 allows 4 blocks sideways but 8 up or down. radius is ignored when wholeRoom is true.
     */
    public static boolean inRange(BlockPos origin, BlockPos cell, boolean wholeRoom, int radius) {
        int maxXz = wholeRoom ? WHOLE_ROOM_XZ : radius;
        int maxY = wholeRoom ? WHOLE_ROOM_Y : Math.max(radius, 8);
        return Math.abs(cell.getX() - origin.getX()) <= maxXz
                && Math.abs(cell.getZ() - origin.getZ()) <= maxXz
                && Math.abs(cell.getY() - origin.getY()) <= maxY;
    }

    /**
     * dy is negative below the spout, so the range from -10 to 0 accepts the spout's own layer and
     * up to 10 layers below it, over a 13 by 13 horizontal area.
     */
    public static boolean inFaucetRange(BlockPos spout, BlockPos cell) {
        int dy = cell.getY() - spout.getY();
        return Math.abs(cell.getX() - spout.getX()) <= FAUCET_XZ
                && Math.abs(cell.getZ() - spout.getZ()) <= FAUCET_XZ
                && dy <= FAUCET_Y_UP
                && dy >= -FAUCET_Y_DOWN;
    }

    /**
     * Water only goes where it would rest. That means either the spout's own column below it, or a
     * cell sitting on water or on a block with a non-empty collision shape. Cells over air or over
     * non-colliding blocks are refused.
     */
    public static boolean canFaucetFill(ServerLevel level, BlockPos spout, BlockPos cell, BlockState state) {
        if (!inFaucetRange(spout, cell) || !canFill(level, cell, state)) {
            return false;
        }

        boolean directBelow = cell.getX() == spout.getX()
                && cell.getZ() == spout.getZ()
                && cell.getY() < spout.getY();
        if (directBelow) {
            return true;
        }

        BlockPos below = cell.below();
        BlockState belowState = level.getBlockState(below);
        if (hasWater(belowState) || isSourceWater(belowState)) {
            return true;
        }
        // Any collision shape counts here, so slabs or fences support water even though isRoomWall
        // does not treat them as walls.
        return !belowState.isAir() && !belowState.getCollisionShape(level, below).isEmpty();
    }

    public static boolean isWaterDevice(BlockState state) {
        return state.getBlock() instanceof WaterDrainBlock || state.getBlock() instanceof WaterFaucetBlock;
    }

    /**
     * Device blocks never count as water, even with a water fluid state; any other water-tagged
     * fluid counts, whether source or flowing.
     */
    public static boolean hasWater(BlockState state) {
        if (isWaterDevice(state)) {
            return false;
        }
        FluidState fluid = state.getFluidState();
        return !fluid.isEmpty() && fluid.is(FluidTags.WATER);
    }

    /**
     * Unlike hasWater, a waterlogged device still needs draining, because the property check runs
     * before the device exclusion.
     */
    public static boolean needsDrain(BlockState state) {
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
            return true;
        }
        if (isWaterDevice(state)) {
            return false;
        }
        FluidState fluid = state.getFluidState();
        return !fluid.isEmpty() && fluid.is(FluidTags.WATER);
    }

    /**
     * Devices count as walls, so the searches stop at them unless they let devices through
     * explicitly. Otherwise only full-cube collision shapes are walls; air, water and partial or
     * empty shapes are not.
     */
    public static boolean isRoomWall(ServerLevel level, BlockPos pos, BlockState state) {
        if (isWaterDevice(state)) {
            return true;
        }
        if (state.isAir() || hasWater(state)) {
            return false;
        }
        if (state.getCollisionShape(level, pos).isEmpty()) {
            return false;
        }
        return state.isCollisionShapeFullBlock(level, pos);
    }

    /**
     * Fillable means open space: air, or a non-wall, non-water state that reports canBeReplaced.
     */
    public static boolean canFill(ServerLevel level, BlockPos pos, BlockState state) {
        if (isWaterDevice(state) || isRoomWall(level, pos, state)) {
            return false;
        }
        if (hasWater(state)) {
            return false;
        }
        if (state.isAir()) {
            return true;
        }
        return state.canBeReplaced();
    }

    public static boolean removeWater(ServerLevel level, BlockPos pos, BlockState state) {
        return removeWater(level, pos, state, Block.UPDATE_ALL);
    }

    /**
     * A waterlogged state keeps its block and loses only the flag, devices included. A device
     * without the flag is left alone, and any other water state becomes air. Returns setBlock's
     * result, or false when nothing needed draining.
     */
    public static boolean removeWater(ServerLevel level, BlockPos pos, BlockState state, int flags) {
        if (!needsDrain(state)) {
            return false;
        }
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
            return level.setBlock(pos, state.setValue(BlockStateProperties.WATERLOGGED, false), flags);
        }
        if (isWaterDevice(state)) {
            return false;
        }
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), flags);
    }

    /**
     * Drains at most budget cells and polls at most 8192 cells, and a budget of 0 returns 0 at
     * once. The start cell is always processed, even if it is a wall. Returns the number of cells
     * whose water was removed.
     */
    public static int clearRoomWaterlogged(ServerLevel level, BlockPos origin, int budget) {
        Set<Long> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin.immutable());
        visited.add(origin.asLong());
        int removed = 0;
        int scanned = 0;

        while (!queue.isEmpty() && scanned < 8192 && removed < budget) {
            BlockPos pos = queue.poll();
            scanned++;
            BlockState state = level.getBlockState(pos);

            if (needsDrain(state)) {
                // The client-only flag leaves out neighbour updates for each removal during the
                // bulk sweep.
                if (removeWater(level, pos, state, Block.UPDATE_CLIENTS)) {
                    removed++;
                }
            }

            // Spreading is judged on the state read before draining, and non-device walls do not
            // spread further.
            if (isRoomWall(level, pos, state) && !isWaterDevice(state)) {
                continue;
            }

            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                // Cells are marked visited before the range and wall checks, so a rejected cell is
                // never tested again from another side.
                if (!visited.add(next.asLong())) {
                    continue;
                }
                // radius is ignored because wholeRoom is true, and unloaded neighbours are never
                // read.
                if (!inRange(origin, next, true, RANGE_WHOLE) || !level.isLoaded(next)) {
                    continue;
                }
                BlockState nextState = level.getBlockState(next);
                if (isWaterDevice(nextState)) {
                    queue.add(next.immutable());
                    continue;
                }
                // Walls are queued only while they still need draining, so waterlogged solid cells
                // on the boundary still get drained.
                if (!nextState.isAir() && !needsDrain(nextState) && isRoomWall(level, next, nextState)) {
                    continue;
                }
                queue.add(next.immutable());
            }
        }

        return removed;
    }

    public static boolean isSourceWater(BlockState state) {
        FluidState fluid = state.getFluidState();
        return !fluid.isEmpty() && fluid.is(FluidTags.WATER) && fluid.isSource();
    }

    /**
     * Same walk as clearRoomWaterlogged, but with a 2048-cell cap and no writes. Returns true at
     * the first drain block whose entity is an enabled WaterDrainBlockEntity, and false when the
     * walk ends or hits the cap.
     */
    public static boolean hasEnabledDrainNearby(ServerLevel level, BlockPos spout) {
        Set<Long> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(spout.immutable());
        visited.add(spout.asLong());
        int scanned = 0;

        while (!queue.isEmpty() && scanned < 2048) {
            BlockPos pos = queue.poll();
            scanned++;
            BlockState state = level.getBlockState(pos);

            if (state.getBlock() instanceof WaterDrainBlock) {
                BlockEntity be = level.getBlockEntity(pos);
                if (be instanceof WaterDrainBlockEntity drain && drain.isEnabled()) {
                    return true;
                }
            }

            if (isRoomWall(level, pos, state) && !(state.getBlock() instanceof WaterDrainBlock) && !(state.getBlock() instanceof WaterFaucetBlock)) {
                continue;
            }

            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (!visited.add(next.asLong())) {
                    continue;
                }
                if (!inRange(spout, next, true, RANGE_WHOLE) || !level.isLoaded(next)) {
                    continue;
                }
                BlockState nextState = level.getBlockState(next);
                if (nextState.getBlock() instanceof WaterDrainBlock || nextState.getBlock() instanceof WaterFaucetBlock) {
                    queue.add(next.immutable());
                    continue;
                }
                // Air, water and non-wall blocks are queued, while full-cube solids end the path.
                if (!nextState.isAir() && !hasWater(nextState) && isRoomWall(level, next, nextState)) {
                    continue;
                }
                queue.add(next.immutable());
            }
        }

        return false;
    }

    /**
     * Places a default water block with full updates only where canFill allows; returns false
     * otherwise or when setBlock fails.
     */
    public static boolean placeWater(ServerLevel level, BlockPos pos, BlockState state) {
        if (!canFill(level, pos, state)) {
            return false;
        }
        return level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * A custom range not in RANGE_STEPS keeps index 0 and so returns 8. For example, 24 gives
     * whole room (0), and whole room gives 4.
     */
    public static int nextRange(boolean wholeRoom, int customRange) {
        int current = wholeRoom ? RANGE_WHOLE : customRange;
        int idx = 0;
        for (int i = 0; i < RANGE_STEPS.length; i++) {
            if (RANGE_STEPS[i] == current) {
                idx = i;
                break;
            }
        }
        return RANGE_STEPS[(idx + 1) % RANGE_STEPS.length];
    }
}
