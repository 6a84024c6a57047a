/*
 * Builds the list of items that can be withdrawn from a set of inventories. Totals per item come
 * from `RecipeScanner`, and each positive total becomes a `WithdrawOption` carrying the item's
 * registry id and hover name. The list is sorted by label, ignoring case, and cut to 256 entries.
 */
package dev.melriria.smartstock.craft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public final class StorageScanner {
    private StorageScanner() {
    }

    public static List<WithdrawOption> scan(Level level, List<IItemHandler> inventories) {
        if (inventories.isEmpty()) {
            return List.of();
        }

        Map<Item, Integer> counts = RecipeScanner.countAvailableItems(inventories);
        if (counts.isEmpty()) {
            return List.of();
        }

        List<WithdrawOption> options = new ArrayList<>();
        for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
            Item item = entry.getKey();
            int count = entry.getValue();
            // Skips null keys, air and non-positive totals, so only items that can actually be
            // taken are listed.
            if (item == null || item == Items.AIR || count <= 0) {
                continue;
            }
            String displayName = new ItemStack(item).getHoverName().getString();
            options.add(new WithdrawOption(
                    BuiltInRegistries.ITEM.getKey(item),
                    displayName,
                    count
            ));
        }

        // Sorting happens before the cap, so the 256 entries kept are the first alphabetically.
        // With 300 items, the last 44 labels in that order are dropped.
        options.sort(Comparator.comparing(WithdrawOption::label, String.CASE_INSENSITIVE_ORDER));
        // A capped result is an unmodifiable copy; otherwise the mutable working list is returned.
        if (options.size() > 256) {
            return List.copyOf(options.subList(0, 256));
        }
        return options;
    }
}
