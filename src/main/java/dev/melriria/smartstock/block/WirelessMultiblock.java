/*
 * Finds groups of neighbouring wireless terminals that share a facing and writes into each
 * terminal the origin and size of its panel. collectGroup flood-fills from one terminal through
 * the four in-plane neighbours from planeNeighbors. planeA and planeB turn each position into two
 * plane coordinates so the group's bounds can be measured. computeShape only reads the world and
 * reports a shape. rebuildAround, through formGroup, writes shapes into the block entities and
 * moves a panel's links onto its origin.
 */
package dev.melriria.smartstock.block;

import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wireless Terminal multiblock.
 *
 * Several adjacent terminals in the same plane and facing the same direction
 * form a rectangular panel. The links of the whole panel are gathered in the
 * origin terminal (the corner with the smallest plane coordinates); the others
 * are left without links or craft options. If the group is not a rectangle, each
 * terminal works on its own as a 1x1.
 */
public final class WirelessMultiblock {
    private WirelessMultiblock() {
    }

    public record Shape(BlockPos origin, int width, int height) {
        public boolean isOrigin(BlockPos pos) {
            return origin.equals(pos);
        }
    }

    /**
     * Reads only and changes no block entity; a position that does not hold a terminal block gets
     * a 1x1 shape at itself.
     */
    public static Shape computeShape(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof WirelessTerminalBlock)) {
            return new Shape(pos, 1, 1);
        }
        Direction facing = state.getValue(WirelessTerminalBlock.FACING);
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
        // Members are distinct positions in one plane, so the count equals the bounding area only
        // when every cell is filled; an L of three terminals spans 2 by 2, area 4 against 3
        // members, and falls back to 1x1.
        if (group.size() != width * height) {
            return new Shape(pos, 1, 1);
        }
        // The rebuilt corner is only a starting value: in a full rectangle the minimum corner is
        // always occupied, so the loop swaps in the matching member.
        BlockPos origin = fromPlane(minA, minB, pos.getX(), pos.getY(), pos.getZ(), facing);
        for (BlockPos member : group) {
            if (planeA(member, facing) == minA && planeB(member, facing) == minB) {
                origin = member;
                break;
            }
        }
        return new Shape(origin, width, height);
    }

    /**
     * Breadth-first search with no distance limit; the set holds the result and also stops a
     * position from being queued twice. The start is added without being checked here.
     */
    private static Set<BlockPos> collectGroup(Level level, BlockPos start, Direction facing) {
        Set<BlockPos> group = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        group.add(start);
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            for (BlockPos neighbor : planeNeighbors(current, facing)) {
                if (group.contains(neighbor)) {
                    continue;
                }
                BlockState state = level.getBlockState(neighbor);
                if (!(state.getBlock() instanceof WirelessTerminalBlock)) {
                    continue;
                }
                if (state.getValue(WirelessTerminalBlock.FACING) != facing) {
                    continue;
                }
                group.add(neighbor);
                queue.add(neighbor);
            }
        }
        return group;
    }

    /**
     * Runs on the server only. Every member of a formed group goes into visited, so each group is
     * formed once even when many of its terminals lie in the scanned cube. A group reaching past
     * the cube is still gathered whole, because the flood fill is unbounded.
     */
    public static void rebuildAround(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        Set<BlockPos> visited = new HashSet<>();
        for (BlockPos start : collectNearbyCandidates(level, pos)) {
            if (visited.contains(start)) continue;
            if (!(level.getBlockEntity(start) instanceof WirelessTerminalBlockEntity)) continue;
            formGroup(level, start, visited);
        }
        if (level.getBlockEntity(pos) instanceof WirelessTerminalBlockEntity && !visited.contains(pos)) {
            formGroup(level, pos, visited);
        }
    }

    /**
     * Checks all 17 x 17 x 17 = 4913 positions within 8 blocks on each axis.
     */
    private static List<BlockPos> collectNearbyCandidates(Level level, BlockPos origin) {
        List<BlockPos> list = new ArrayList<>();
        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (level.getBlockEntity(p) instanceof WirelessTerminalBlockEntity) {
                        list.add(p);
                    }
                }
            }
        }
        return list;
    }

    /**
     * globalVisited takes the whole group before the rectangle check, so rebuildAround skips these
     * positions later whichever branch runs.
     */
    private static void formGroup(Level level, BlockPos start, Set<BlockPos> globalVisited) {
        BlockState startState = level.getBlockState(start);
        if (!(startState.getBlock() instanceof WirelessTerminalBlock)) {
            return;
        }
        Direction facing = startState.getValue(WirelessTerminalBlock.FACING);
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

        // Each terminal becomes its own 1x1 origin; links and craft options are left as they are
        // in this branch.
        if (!rectangle) {
            for (BlockPos p : group) {
                apply(level, p, p, 1, 1, true);
                level.sendBlockUpdated(p, level.getBlockState(p), level.getBlockState(p), Block.UPDATE_ALL);
            }
            return;
        }

        BlockPos origin = fromPlane(minA, minB, start.getX(), start.getY(), start.getZ(), facing);
        for (BlockPos p : group) {
            if (planeA(p, facing) == minA && planeB(p, facing) == minB) {
                origin = p;
                break;
            }
        }

        // Union of all members' links without duplicates, in the order they are first met while
        // iterating the group set.
        List<BlockPos> mergedLinks = new ArrayList<>();
        Set<BlockPos> linkSet = new HashSet<>();
        for (BlockPos p : group) {
            if (level.getBlockEntity(p) instanceof WirelessTerminalBlockEntity be) {
                for (BlockPos link : be.getLinkedTerminals()) {
                    if (linkSet.add(link)) {
                        mergedLinks.add(link);
                    }
                }
            }
        }

        // Only the origin keeps links and craft options; the others are emptied so each link is
        // held by one terminal of the panel. UPDATE_ALL updates neighbours and sends the change to
        // clients.
        for (BlockPos p : group) {
            boolean isOrigin = p.equals(origin);
            apply(level, p, origin, width, height, isOrigin);
            if (level.getBlockEntity(p) instanceof WirelessTerminalBlockEntity be) {
                if (isOrigin) {
                    be.setLinkedTerminalsQuiet(mergedLinks);
                    be.refreshCraftOptions();
                } else {
                    be.setLinkedTerminalsQuiet(List.of());
                    be.clearCraftOptions();
                }
                be.setChanged();
                level.sendBlockUpdated(p, level.getBlockState(p), level.getBlockState(p), Block.UPDATE_ALL);
            }
        }
    }

    private static void apply(Level level, BlockPos pos, BlockPos origin, int width, int height, boolean isOrigin) {
        if (level.getBlockEntity(pos) instanceof WirelessTerminalBlockEntity be) {
            be.setMultiblock(origin, width, height, isOrigin);
        }
    }

    /**
     * Horizontal plane coordinate: X for north or south facing terminals, whose panel lies in the
     * X-Y plane, and Z for any other facing.
     */
    private static int planeA(BlockPos pos, Direction facing) {
        return switch (facing) {
            case NORTH, SOUTH -> pos.getX();
            default -> pos.getZ();
        };
    }

    private static int planeB(BlockPos pos, Direction facing) {
        return pos.getY();
    }

    /**
     * Inverse of planeA and planeB: a goes back on X or Z, and the other horizontal coordinate
     * comes from the x or z passed in.
     */
    private static BlockPos fromPlane(int a, int b, int x, int y, int z, Direction facing) {
        return switch (facing) {
            case NORTH, SOUTH -> new BlockPos(a, b, z);
            default -> new BlockPos(x, b, a);
        };
    }

    /**
     * Up, down and the two horizontal neighbours inside the panel plane: east and west when facing
     * along Z, north and south otherwise, matching planeA's choice.
     */
    private static List<BlockPos> planeNeighbors(BlockPos pos, Direction facing) {
        List<BlockPos> list = new ArrayList<>(4);
        list.add(pos.above());
        list.add(pos.below());
        if (facing.getAxis() == Direction.Axis.Z) {
            list.add(pos.east());
            list.add(pos.west());
        } else {
            list.add(pos.north());
            list.add(pos.south());
        }
        return list;
    }
}
