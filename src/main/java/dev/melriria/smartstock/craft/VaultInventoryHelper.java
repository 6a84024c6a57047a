/*
 * Finds item handlers near a block for terminals and item displays. The neighbour search checks
 * the six blocks around one position. The display search resolves the display's origin entity and
 * multiblock members, then either scans around, behind and below each member or walks one fixed
 * storage direction. Every search ends by asking the AE2 compat class, reflectively and only when
 * AE2 is loaded, for ME sources. An identity set shared across one search keeps each handler
 * instance once, while `out` keeps them in discovery order.
 */
package dev.melriria.smartstock.craft;

import dev.melriria.smartstock.SmartStockMod;
import dev.melriria.smartstock.block.DisplayMultiblock;
import dev.melriria.smartstock.block.ItemDisplayBlock;
import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class VaultInventoryHelper {
    /**
     * Blocks walked below each member, both in the default downward search and when the storage
     * direction is `DOWN`.
     */
    public static final int DISPLAY_DOWN_SCAN_DEPTH = 16;

    private VaultInventoryHelper() {
    }

    public static List<IItemHandler> getAdjacentInventories(Level level, BlockPos origin) {
        List<IItemHandler> out = new ArrayList<>();
        collectAdjacentInventories(level, origin, out);
        return out;
    }

    /**
     * The multiblock shape is computed from the origin entity's position, not from the entity
     * passed in. Outward facing comes from the origin block's `FACING`, or is `NORTH` when that
     * block is not an `ItemDisplayBlock`. "Behind" in the helpers means the opposite of outward.
     */
    public static List<IItemHandler> getDisplayInventories(Level level, ItemDisplayBlockEntity displayEntity) {
        ItemDisplayBlockEntity origin = displayEntity.getOriginEntity();
        BlockPos originPos = origin.getBlockPos();
        DisplayMultiblock.Shape shape = DisplayMultiblock.computeShape(level, originPos);
        List<BlockPos> members = DisplayMultiblock.enumerateMembers(level, shape);

        Direction outward = Direction.NORTH;
        BlockState originState = level.getBlockState(originPos);
        if (originState.getBlock() instanceof ItemDisplayBlock) {
            outward = originState.getValue(ItemDisplayBlock.FACING);
        }

        List<IItemHandler> out = new ArrayList<>();
        Set<IItemHandler> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        int storage = origin.getStorageDir();
        // -1 means no explicit storage direction: scan around, behind and below every member
        if (storage == -1) {
            for (BlockPos member : members) {
                collectAdjacentInventories(level, member, out, seen);
                collectBehindInventories(level, member, outward, out, seen);
                collectDownwardInventories(level, member, outward, out, seen);
            }
        } else {
            // `storage` is a `Direction` 3D data value. Walking `DOWN` covers 16 blocks per member
            // and any other side covers 8, always starting from the member's neighbour rather than
            // the member itself.
            Direction base = Direction.from3DDataValue(storage);
            int scanDepth = base == Direction.DOWN
                    ? DISPLAY_DOWN_SCAN_DEPTH
                    : 8;
            for (BlockPos member : members) {
                collectAlong(level, member, base, scanDepth, out, seen);
            }
        }
        appendAe2Inventories(level, originPos, out, seen);
        return out;
    }

    /**
     * Seeds the identity set with the handlers already in `out`, so entries a caller added
     * earlier, such as those from `collectInventoriesAt`, are not added a second time.
     */
    public static void collectAdjacentInventories(Level level, BlockPos origin, List<IItemHandler> out) {
        Set<IItemHandler> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        seen.addAll(out);
        collectAdjacentInventories(level, origin, out, seen);
        appendAe2Inventories(level, origin, out, seen);
    }

    /**
     * Only the six neighbours are queried, never `origin` itself.
     */
    private static void collectAdjacentInventories(Level level, BlockPos origin, List<IItemHandler> out,
                                                    Set<IItemHandler> seen) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = origin.relative(direction);
            tryAddAtAllSides(level, neighborPos, out, seen);
        }
    }

    private static void collectAlong(
            Level level,
            BlockPos start,
            Direction dir,
            int maxDepth,
            List<IItemHandler> out,
            Set<IItemHandler> seen
    ) {
        // The cursor moves before each check, so `start` is excluded. Walking east from x=10 with
        // `maxDepth` 8 checks x=11 through x=18, stopping early if the build height limit is
        // reached.
        BlockPos cursor = start;
        for (int i = 0; i < maxDepth; i++) {
            cursor = cursor.relative(dir);
            if (level.isOutsideBuildHeight(cursor)) {
                break;
            }
            tryAddAtAllSides(level, cursor, out, seen);
        }
    }

    private static void collectBehindInventories(
            Level level,
            BlockPos start,
            Direction outward,
            List<IItemHandler> out,
            Set<IItemHandler> seen
    ) {
        // Checks the block directly behind the member and the block just below that one.
        Direction behind = outward.getOpposite();
        tryAddAtAllSides(level, start.relative(behind), out, seen);
        tryAddAtAllSides(level, start.relative(behind).below(), out, seen);
    }

    private static void collectDownwardInventories(
            Level level,
            BlockPos start,
            Direction outward,
            List<IItemHandler> out,
            Set<IItemHandler> seen
    ) {
        // Each step down checks the column block and the block behind it, so up to 32 positions
        // per member at depth 16. The walk stops at the bottom of the build height.
        Direction behind = outward.getOpposite();
        BlockPos cursor = start;
        for (int depth = 0; depth < DISPLAY_DOWN_SCAN_DEPTH; depth++) {
            cursor = cursor.below();
            if (level.isOutsideBuildHeight(cursor)) {
                break;
            }
            tryAddAtAllSides(level, cursor, out, seen);
            tryAddAtAllSides(level, cursor.relative(behind), out, seen);
        }
    }

    /**
     * Handlers are fetched from all six sides, since a block may expose a different handler per
     * side. A handler that turns up on several sides is merged by `seen`.
     */
    private static void tryAddAtAllSides(Level level, BlockPos pos, List<IItemHandler> out, Set<IItemHandler> seen) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        for (Direction side : Direction.values()) {
            tryAddHandler(out, seen, level.getCapability(
                    Capabilities.ItemHandler.BLOCK,
                    pos,
                    state,
                    be,
                    side
            ));
        }
    }

    /**
     * `seen.add` returns false for an instance already recorded, which keeps `out` free of
     * identity duplicates.
     */
    private static void tryAddHandler(List<IItemHandler> out, Set<IItemHandler> seen, IItemHandler handler) {
        if (handler == null || !seen.add(handler)) {
            return;
        }
        out.add(handler);
    }

    /**
     * AE2 results go into a scratch list first and are filtered through `seen` afterwards. On a
     * reflective failure the warning is logged and nothing from that call is added, even entries
     * already placed in the scratch list.
     */
    private static void appendAe2Inventories(
            Level level,
            BlockPos origin,
            List<IItemHandler> out,
            Set<IItemHandler> seen
    ) {
        if (!ModList.get().isLoaded("ae2")) {
            return;
        }
        List<IItemHandler> aeHandlers = new ArrayList<>();
        try {
            Class<?> compat = Class.forName("dev.melriria.smartstock.compat.ae2.Ae2Compat");
            compat.getMethod("appendAdjacentMeInventories", Level.class, BlockPos.class, List.class)
                    .invoke(null, level, origin, aeHandlers);
        } catch (ReflectiveOperationException e) {
            SmartStockMod.LOGGER.warn("Failed to append AE2 inventories", e);
            return;
        }
        for (IItemHandler handler : aeHandlers) {
            tryAddHandler(out, seen, handler);
        }
    }
}
