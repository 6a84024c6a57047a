/*
 * Decides whether a block position can be linked as storage and classifies linked blocks by their
 * registry id. A position qualifies if any of its six sides exposes an item-handler capability,
 * or, when AE2 is loaded, if a compat class reached by reflection returns a handler for it.
 * Namespace and path checks on the block id sort blocks into compact drawer sinks and network bulk
 * stores. `collectInventoriesAt` gathers the handlers at a position and around it into a caller's
 * list without repeating an instance.
 */
package dev.melriria.smartstock.craft;

import dev.melriria.smartstock.SmartStockMod;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Which blocks can be linked as storage: anything exposing an item handler,
 * plus AE2 network sources.
 */
public final class StorageLinkHelper {
    public static final int MAX_FARMER_LINKS = 16;
    public static final int MAX_HUB_LINKS = 16;

    /**
     * Any block whose namespace is in this set counts as a compact sink, whatever its path.
     */
    private static final Set<String> COMPACT_NAMESPACES = Set.of(
            "storagedrawers",
            "functionalstorage",
            "sophisticatedstorage",
            "framedcompactdrawers"
    );

    private static final Set<String> NETWORK_NAMESPACES = Set.of(
            "ae2",
            "ae2things",
            "refinedstorage",
            "refinedstorage2"
    );

    private StorageLinkHelper() {
    }

    public static boolean canLinkStorage(Level level, BlockPos pos) {
        return hasItemHandler(level, pos) || meHandlerAt(level, pos) != null;
    }

    /**
     * Matches when the block's namespace is listed or its id path contains "drawer", in any
     * namespace.
     */
    public static boolean isCompactSink(Level level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (COMPACT_NAMESPACES.contains(id.getNamespace())) {
            return true;
        }
        String path = id.getPath();
        return path.contains("drawer") || path.contains("compacting_drawer");
    }

    /**
     * True for the listed network namespaces, or for any block whose id path contains "me_bridge".
     */
    public static boolean isNetworkBulk(Level level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (NETWORK_NAMESPACES.contains(id.getNamespace())) {
            return true;
        }
        return id.getPath().contains("me_bridge");
    }

    /**
     * The compat class is looked up by name only after the AE2 check, so it is never loaded
     * without AE2. Its static `handlerAt(Level, BlockPos)` is invoked, and any result that is not
     * an `IItemHandler`, null included, becomes null. Reflection failures, including exceptions
     * thrown inside `handlerAt`, are logged at debug level and treated as no handler.
     */
    public static @Nullable IItemHandler meHandlerAt(Level level, BlockPos pos) {
        if (!ModList.get().isLoaded("ae2")) {
            return null;
        }
        try {
            Class<?> compat = Class.forName("dev.melriria.smartstock.compat.ae2.Ae2Compat");
            Object result = compat.getMethod("handlerAt", Level.class, BlockPos.class)
                    .invoke(null, level, pos);
            return result instanceof IItemHandler handler ? handler : null;
        } catch (ReflectiveOperationException e) {
            SmartStockMod.LOGGER.debug("No AE2 handler at {}", pos);
            return null;
        }
    }

    /**
     * Needs a block entity at the position. It queries the capability for each of the six
     * directions and returns true at the first non-null handler.
     */
    public static boolean hasItemHandler(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        for (Direction direction : Direction.values()) {
            IItemHandler handler = level.getCapability(
                    Capabilities.ItemHandler.BLOCK,
                    pos,
                    state,
                    be,
                    direction
            );
            if (handler != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * First adds the handlers that `pos` itself exposes on all six sides. It then adds handlers
     * from neighbouring blocks and AE2 sources through `VaultInventoryHelper`. `out` may already
     * hold entries, and they are kept.
     */
    public static void collectInventoriesAt(Level level, BlockPos pos, List<IItemHandler> out) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            BlockState state = level.getBlockState(pos);
            for (Direction direction : Direction.values()) {
                addUnique(out, level.getCapability(
                        Capabilities.ItemHandler.BLOCK,
                        pos,
                        state,
                        be,
                        direction
                ));
            }
        }
        VaultInventoryHelper.collectAdjacentInventories(level, pos, out);
    }

    /**
     * Compares by identity, not `equals`, so only the exact same handler object is skipped. The
     * scan is linear over `out`.
     */
    static void addUnique(List<IItemHandler> out, @Nullable IItemHandler handler) {
        if (handler == null) {
            return;
        }
        for (IItemHandler existing : out) {
            if (existing == handler) {
                return;
            }
        }
        out.add(handler);
    }
}
