/*
 * Resolves the AE2 grid behind a block entity that hosts grid nodes, and from it the network
 * storage or a new item handler over that storage; findStorage and createHandler both build on
 * findGrid and return null whenever it does.
 */
package dev.melriria.smartstock.compat.ae2;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.MEStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public final class MeGridAccess {
    private MeGridAccess() {
    }

    public static @Nullable MEStorage findStorage(Level level, BlockPos pos, @Nullable Direction side) {
        var grid = findGrid(level, pos, side);
        if (grid == null) {
            return null;
        }
        return grid.getStorageService().getInventory();
    }

    public static @Nullable IGrid findGrid(Level level, BlockPos pos, @Nullable Direction side) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof IInWorldGridNodeHost host)) {
            return null;
        }

        // A null side means the UP node; if the chosen face has no node, the first face in
        // Direction.values() order that has one is used, e.g. a host with only a north node asked
        // for its west face uses the north node.
        IGridNode node = side == null ? host.getGridNode(Direction.UP) : host.getGridNode(side);
        if (node == null) {
            for (Direction candidate : Direction.values()) {
                node = host.getGridNode(candidate);
                if (node != null) {
                    break;
                }
            }
        }
        // A node that exists but is inactive gives null without trying other faces.
        if (node == null || !node.isActive()) {
            return null;
        }

        return node.getGrid();
    }

    public static @Nullable MeStorageItemHandler createHandler(Level level, BlockPos pos, @Nullable Direction side) {
        var storage = findStorage(level, pos, side);
        if (storage == null) {
            return null;
        }
        return new MeStorageItemHandler(storage, IActionSource.empty());
    }
}
