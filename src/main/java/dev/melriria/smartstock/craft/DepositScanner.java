package dev.melriria.smartstock.craft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Lists what a player carries, for the terminals' deposit tab.
 */
public final class DepositScanner {
    private DepositScanner() {
    }

    /**
     * One option per item the player holds, with the total over every inventory slot; the same
     * slots DepositExecutor takes from, matched by Item only. Sorted by label, ignoring case.
     */
    public static List<WithdrawOption> scan(Player player) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        }

        List<WithdrawOption> options = new ArrayList<>();
        for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
            Item item = entry.getKey();
            String displayName = new ItemStack(item).getHoverName().getString();
            options.add(new WithdrawOption(BuiltInRegistries.ITEM.getKey(item), displayName, entry.getValue()));
        }
        options.sort(Comparator.comparing(WithdrawOption::label, String.CASE_INSENSITIVE_ORDER));
        return options;
    }
}
