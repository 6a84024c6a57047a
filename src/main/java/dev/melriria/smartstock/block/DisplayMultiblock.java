package dev.melriria.smartstock.block;

import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Contiguous-rectangle detection of Item Display blocks into a virtual multiblock.
 *
 * Two displays connect if they touch along up/down or along the horizontal axis perpendicular
 * to their shared FACING, both have that facing, and both allow the link on the touching sides.
 * A group whose footprint is a full rectangle of width w by height h is one display of w×h;
 * any irregular group falls back to independent 1×1 displays.
 */
public final class DisplayMultiblock {

    /**
     * origin is the corner with the smallest plane coordinates; width runs along plane A, height
     * along plane B (world Y).
     */
    public record Shape(BlockPos origin, int width, int height) {
        public boolean isOrigin(BlockPos pos) {
            return origin.equals(pos);
        }
    }

    private DisplayMultiblock() {
    }

    /** Multiblock shape of the group containing pos, recomputed from the blocks themselves. */
    public static Shape computeShape(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ItemDisplayBlock)) {
            return new Shape(pos, 1, 1);
        }
        BlockEntity be = level.getBlockEntity(pos);
        // standalone means "stays alone even if same-facing neighbors would group"
        if (be instanceof ItemDisplayBlockEntity display && display.isStandalone()) {
            return new Shape(pos, 1, 1);
        }
        Direction facing = state.getValue(ItemDisplayBlock.FACING);
        Set<BlockPos> group = collectGroup(level, pos, facing);

        int minA = Integer.MAX_VALUE;
        int minB = Integer.MAX_VALUE;
        int maxA = Integer.MIN_VALUE;
        int maxB = Integer.MIN_VALUE;
        for (BlockPos member : group) {
            int a = planeA(member, facing);
            int b = planeB(member, facing);
            minA = Math.min(minA, a);
            maxA = Math.max(maxA, a);
            minB = Math.min(minB, b);
            maxB = Math.max(maxB, b);
        }
        int width = maxA - minA + 1;
        int height = maxB - minB + 1;
        // Example: an L of three displays spans 2×2 = 4 cells, 4 != 3, so it is irregular.
        if (group.size() != width * height) {
            // Irregular group: treated as a standalone 1×1.
            return new Shape(pos, 1, 1);
        }
        // The origin is the cell with the smallest plane coordinates, so the same displays always
        // get the same origin regardless of which one was placed last.
        BlockPos origin = fromPlane(minA, minB, pos.getX(), pos.getY(), pos.getZ(), facing);
        for (BlockPos member : group) {
            if (planeA(member, facing) == minA && planeB(member, facing) == minB) {
                origin = member;
                break;
            }
        }
        return new Shape(origin, width, height);
    }

    /** Every member BlockPos of a shape, column by column from the origin corner. */
    public static List<BlockPos> enumerateMembers(Level level, Shape shape) {
        BlockState state = level.getBlockState(shape.origin());
        if (!(state.getBlock() instanceof ItemDisplayBlock)) {
            return List.of(shape.origin());
        }
        Direction facing = state.getValue(ItemDisplayBlock.FACING);
        BlockPos origin = shape.origin();
        int originA = planeA(origin, facing);
        int originB = planeB(origin, facing);
        List<BlockPos> members = new ArrayList<>(shape.width() * shape.height());
        for (int da = 0; da < shape.width(); da++) {
            for (int db = 0; db < shape.height(); db++) {
                members.add(fromPlane(originA + da, originB + db, origin.getX(), origin.getY(), origin.getZ(), facing));
            }
        }
        return members;
    }

    /**
     * Recompute the shape of every display block entity within 8 blocks and push it to their
     * client mirror. Always rebuild the whole neighborhood: one placement or break can merge
     * two groups together or split one apart.
     */
    public static void rebuildAround(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        Set<BlockPos> visited = new HashSet<>();
        for (BlockPos start : collectNearbyCandidates(level, pos)) {
            if (visited.contains(start)) {
                continue;
            }
            if (level.getBlockEntity(start) instanceof ItemDisplayBlockEntity) {
                formGroup(level, start, visited);
            }
        }
        // If pos itself is still unvisited after the scan, try to form its group as well.
        if (level.getBlockEntity(pos) instanceof ItemDisplayBlockEntity && !visited.contains(pos)) {
            formGroup(level, pos, visited);
        }
    }

    // Plane coordinates: A runs horizontally along the display face (world X for north/south
    // facing, world Z otherwise), B is the world Y.

    public static int planeA(BlockPos pos, Direction facing) {
        return switch (facing) {
            case NORTH, SOUTH -> pos.getX();
            default -> pos.getZ();
        };
    }

    public static int planeB(BlockPos pos, Direction facing) {
        return pos.getY();
    }

    /**
     * Hit offset inside the block, in 0..1, along world X for a north/south face and world Z for
     * an east/west face; it grows with the world coordinate whatever the facing.
     */
    public static float localU(BlockPos blockPos, Direction facing, double hitX, double hitY, double hitZ) {
        return switch (facing.getOpposite()) {
            case NORTH, SOUTH -> (float) (hitX - blockPos.getX());
            case WEST, EAST -> (float) (hitZ - blockPos.getZ());
            default -> (float) (hitX - blockPos.getX());
        };
    }

    /**
     * Position across the whole wall in 0..1. Example: width 3, hit in the block two columns from
     * the origin at localU 0.5 gives (2 + 0.5) / 3 ≈ 0.83.
     */
    public static float wallU(Level level, BlockPos hitPos, Direction facing, double hitX, double hitY, double hitZ) {
        Shape shape = computeShape(level, hitPos);
        BlockPos origin = shape.origin();
        float localU = localU(hitPos, facing, hitX, hitY, hitZ);
        int offset = planeA(hitPos, facing) - planeA(origin, facing);
        return (offset + localU) / shape.width();
    }

    /**
     * Measured upward from the bottom of the wall. Example: height 2, hit in the upper block at
     * localV 0.25 gives (1 + 0.25) / 2 = 0.625.
     */
    public static float wallV(Level level, BlockPos hitPos, Direction facing, double hitX, double hitY, double hitZ) {
        Shape shape = computeShape(level, hitPos);
        BlockPos origin = shape.origin();
        float localV = localV(hitPos, hitY);
        int offset = planeB(hitPos, facing) - planeB(origin, facing);
        return (offset + localV) / shape.height();
    }

    public static float localV(BlockPos blockPos, double hitY) {
        return (float) (hitY - blockPos.getY());
    }

    /**
     * The navigation arrows sit in the bottom band, over the left or right edge.
     */
    public static boolean isArrowZone(float wallU, float wallV) {
        // Bottom band is wallV up to 0.15 inclusive; the middle strip between 0.32 and 0.68 holds
        // no arrow.
        if (wallV > 0.15f) {
            return false;
        }
        return wallU <= 0.32f || wallU >= 0.68f;
    }

    /**
     * Breadth-first flood from start. Steps stay in the display plane, neighbors must share the
     * facing, and both sides must allow the link. start is always in the result, even when it has
     * no display block entity.
     */
    private static Set<BlockPos> collectGroup(Level level, BlockPos start, Direction facing) {
        Set<BlockPos> group = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        group.add(start);
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            BlockEntity currentBe = level.getBlockEntity(current);
            // a position without a display block entity does not grow the group
            if (!(currentBe instanceof ItemDisplayBlockEntity currentDisplay)) {
                continue;
            }
            for (Direction step : planeSteps(facing)) {
                BlockPos neighbor = current.relative(step);
                if (group.contains(neighbor) || !currentDisplay.allowsLink(step)) {
                    continue;
                }
                BlockState state = level.getBlockState(neighbor);
                if (!(state.getBlock() instanceof ItemDisplayBlock)
                        || state.getValue(ItemDisplayBlock.FACING) != facing) {
                    continue;
                }
                // the link must be mutual: a display blocked against this side does not join
                BlockEntity be = level.getBlockEntity(neighbor);
                if (be instanceof ItemDisplayBlockEntity next && next.allowsLink(step.getOpposite())) {
                    group.add(neighbor);
                    queue.add(neighbor);
                }
            }
        }
        return group;
    }

    /**
     * Bounds are inclusive: offsets -8..8 on each axis, 4913 positions checked per call.
     */
    private static List<BlockPos> collectNearbyCandidates(Level level, BlockPos origin) {
        List<BlockPos> list = new ArrayList<>();
        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (level.getBlockEntity(p) instanceof ItemDisplayBlockEntity) {
                        list.add(p);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Writes the computed shape into every member and syncs each one to clients. All members are
     * marked visited, whatever the outcome.
     */
    private static void formGroup(Level level, BlockPos start, Set<BlockPos> globalVisited) {
        BlockState startState = level.getBlockState(start);
        if (!(startState.getBlock() instanceof ItemDisplayBlock)) {
            return;
        }
        BlockEntity startBe = level.getBlockEntity(start);
        // a standalone display keeps a fixed 1×1 shape
        if (startBe instanceof ItemDisplayBlockEntity display && display.isStandalone()) {
            apply(level, start, start, 1, 1, true);
            globalVisited.add(start);
            syncBlock(level, start);
            return;
        }
        Direction facing = startState.getValue(ItemDisplayBlock.FACING);
        Set<BlockPos> group = collectGroup(level, start, facing);
        globalVisited.addAll(group);

        int minA = Integer.MAX_VALUE;
        int minB = Integer.MAX_VALUE;
        int maxA = Integer.MIN_VALUE;
        int maxB = Integer.MIN_VALUE;
        for (BlockPos p : group) {
            int a = planeA(p, facing);
            int b = planeB(p, facing);
            minA = Math.min(minA, a);
            maxA = Math.max(maxA, a);
            minB = Math.min(minB, b);
            maxB = Math.max(maxB, b);
        }
        int width = maxA - minA + 1;
        int height = maxB - minB + 1;
        boolean rectangle = group.size() == width * height;

        if (!rectangle) {
            // irregular group: every member falls back to a standalone 1×1
            for (BlockPos p : group) {
                apply(level, p, p, 1, 1, true);
                syncBlock(level, p);
            }
            return;
        }

        // The origin is the cell with the smallest plane coordinates, so the same displays always
        // get the same origin regardless of which one was placed last.
        BlockPos origin = fromPlane(minA, minB, start.getX(), start.getY(), start.getZ(), facing);
        for (BlockPos p : group) {
            if (planeA(p, facing) == minA && planeB(p, facing) == minB) {
                origin = p;
                break;
            }
        }
        // Every member stores the same origin and size; only the origin cell is flagged as origin.
        for (BlockPos p : group) {
            apply(level, p, origin, width, height, p.equals(origin));
            syncBlock(level, p);
        }
    }

    private static void apply(Level level, BlockPos pos, BlockPos origin, int width, int height, boolean isOrigin) {
        if (level.getBlockEntity(pos) instanceof ItemDisplayBlockEntity be) {
            be.setMultiblock(origin, width, height, isOrigin);
        }
    }

    private static void syncBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Push block entity update to the clients for the mirror fields
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
    }

    /**
     * Inverse of planeA/planeB. The coordinate off the plane (z for north/south, x otherwise)
     * comes from the reference position, which every member of a same-facing group shares. y is
     * not used.
     */
    private static BlockPos fromPlane(int a, int b, int x, int y, int z, Direction facing) {
        return switch (facing) {
            case NORTH, SOUTH -> new BlockPos(a, b, z);
            default -> new BlockPos(x, b, a);
        };
    }

    /**
     * Up/down plus the horizontal axis lying in the display face: east/west for a Z-axis facing,
     * north/south otherwise.
     */
    private static List<Direction> planeSteps(Direction facing) {
        List<Direction> list = new ArrayList<>(4);
        list.add(Direction.UP);
        list.add(Direction.DOWN);
        if (facing.getAxis() == Direction.Axis.Z) {
            list.add(Direction.EAST);
            list.add(Direction.WEST);
        } else {
            list.add(Direction.NORTH);
            list.add(Direction.SOUTH);
        }
        return list;
    }
}
