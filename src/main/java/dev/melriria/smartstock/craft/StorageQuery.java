package dev.melriria.smartstock.craft;

import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/** Reads the storage seen by stock terminals as item totals. */
public final class StorageQuery {
    private StorageQuery() {
    }

    /**
     * Maps each item id ("namespace:path") to its total count in the storage beside the listed
     * stock terminals, AE2 storage included. A handler seen by several terminals is counted once;
     * positions that are not loaded or hold no stock terminal are skipped.
     */
    public static Map<String, Integer> listItemsFromStockTerminals(Level level, List<BlockPos> terminals) {
        Map<String, Integer> counts = new HashMap<>();
        // Identity set, so one handler reached from two terminals is read only once.
        Set<IItemHandler> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (BlockPos pos : terminals) {
            if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof StockTerminalBlockEntity)) {
                continue;
            }
            for (IItemHandler handler : VaultInventoryHelper.getAdjacentInventories(level, pos)) {
                if (!seen.add(handler)) {
                    continue;
                }
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stack = handler.getStackInSlot(slot);
                    if (!stack.isEmpty()) {
                        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                        counts.merge(id, stack.getCount(), Integer::sum);
                    }
                }
            }
        }
        return counts;
    }
}
