/*
 * Wires the AE2 bridge into the mod and gathers item handlers for a SmartStock position from
 * neighbouring AE2 networks. register must run on the mod bus during setup: it attaches the
 * registers plus two listeners, one exposing each bridge's handler as an item capability and one
 * adding the bridge item to the redstone blocks tab. getInventoriesForTerminal appends AE2
 * handlers after the vault inventories.
 */
package dev.melriria.smartstock.compat.ae2;

import dev.melriria.smartstock.SmartStockMod;
import dev.melriria.smartstock.craft.VaultInventoryHelper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Optional Applied Energistics 2 integration for SmartStock.
 */
public final class Ae2Compat {
    private Ae2Compat() {
    }

    public static void register(IEventBus modBus) {
        Ae2Blocks.register(modBus);
        Ae2BlockEntities.register(modBus);
        modBus.addListener(Ae2Compat::registerCapabilities);
        modBus.addListener(Ae2Compat::addCreative);
        SmartStockMod.LOGGER.info("Applied Energistics 2 integration enabled");
    }

    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(Ae2Blocks.ME_BRIDGE_ITEM);
        }
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face yields the same handler, and a disconnected
        // bridge yields null.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Ae2BlockEntities.ME_BRIDGE.get(),
                (be, side) -> be.getItemHandler());
    }

    /**
     * Adds AE2 network storage that can physically touch the supplied SmartStock origin,
     * adding each grid at most once.
     */
    public static void appendAdjacentMeInventories(Level level, BlockPos origin, List<IItemHandler> handlers) {
        // Grids are compared by identity, so two blocks on one network add one handler; the map
        // lives only for this call, so handlers already in the list are not checked.
        Map<Object, Boolean> seenGrids = new IdentityHashMap<>();

        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = origin.relative(direction);
            BlockState neighborState = level.getBlockState(neighborPos);

            // A bridge neighbour is handled only through its own cached grid and never falls
            // through to the direct grid lookup below, even when it is disconnected.
            if (neighborState.is(Ae2Blocks.ME_BRIDGE.get())) {
                BlockEntity blockEntity = level.getBlockEntity(neighborPos);
                if (!(blockEntity instanceof MeBridgeBlockEntity bridge)) {
                    continue;
                }

                IItemHandler handler = bridge.getItemHandler();
                if (handler != null && bridge.getConnectedGrid() != null && seenGrids.put(bridge.getConnectedGrid(), Boolean.TRUE) == null) {
                    handlers.add(handler);
                }
                continue;
            }

            // The side passed is the neighbour's face that touches the origin; the grid is looked
            // up a second time because the handler does not expose it.
            MeStorageItemHandler handler = MeGridAccess.createHandler(level, neighborPos, direction.getOpposite());
            if (handler == null) {
                continue;
            }

            var grid = MeGridAccess.findGrid(level, neighborPos, direction.getOpposite());
            if (grid != null && seenGrids.put(grid, Boolean.TRUE) == null) {
                handlers.add(handler);
            }
        }
    }

    /**
     * Vault inventories come first, then AE2 handlers, in a new list.
     */
    public static List<IItemHandler> getInventoriesForTerminal(Level level, BlockPos terminalPos) {
        List<IItemHandler> handlers = new ArrayList<>(VaultInventoryHelper.getAdjacentInventories(level, terminalPos));
        appendAdjacentMeInventories(level, terminalPos, handlers);
        return handlers;
    }

    /**
     * With no side, the lookup tries the UP node first and then any face.
     */
    public static @Nullable IItemHandler handlerAt(Level level, BlockPos pos) {
        return MeGridAccess.createHandler(level, pos, null);
    }
}
