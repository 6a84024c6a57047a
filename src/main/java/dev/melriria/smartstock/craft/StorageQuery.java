package dev.melriria.smartstock.craft;

import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/** Reads the storage seen by stock terminals as item totals. */
public final class StorageQuery {
    private StorageQuery() {
    }

    /**
     * Maps each item id ("namespace:path") to its total count in the storage beside the listed
     * stock terminals, AE2 storage included. A handler seen by several terminals is counted once;
     * positions that hold no stock terminal are skipped.
     */
    public static Map<String, Integer> listItemsFromStockTerminals(Level level, List<BlockPos> terminals) {
        List<IItemHandler> inventories = new ArrayList<>();
        for (BlockPos pos : terminals) {
            if (level.getBlockEntity(pos) instanceof StockTerminalBlockEntity) {
                VaultInventoryHelper.collectAdjacentInventories(level, pos, inventories);
            }
        }
        Map<String, Integer> counts = new HashMap<>();
        RecipeScanner.countAvailableItems(inventories)
                .forEach((item, count) -> counts.put(BuiltInRegistries.ITEM.getKey(item).toString(), count));
        return counts;
    }
}
