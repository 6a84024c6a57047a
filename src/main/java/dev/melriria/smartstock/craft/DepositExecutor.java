/*
 * Moves one item type from a player's inventory into the inventories next to a terminal and
 * returns how many were stored. The loop pulls matching items from the player in batches, inserts
 * each batch and gives any leftover back. It stops when nothing more can be taken or when storage
 * stops accepting items.
 */
package dev.melriria.smartstock.craft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public final class DepositExecutor {

    /**
     * An order moves at most 64 times 36, or 2304, items.
     */
    private static final int MAX_PER_ORDER = 64 * 36;

    private DepositExecutor() {}

    public static int deposit(Level level, BlockPos terminal, Player player, ResourceLocation itemId, int requestedCount) {
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // Either check rejects an id that doesn't resolve to a real item.
        if (item == null || item == Items.AIR) {
            return 0;
        }
        List<IItemHandler> inventories = VaultInventoryHelper.getAdjacentInventories(level, terminal);
        if (inventories.isEmpty()) {
            return 0;
        }

        // The request is clamped to 1..2304, so a request of 0 still deposits up to 1 item.
        int target = Math.max(1, Math.min(requestedCount, MAX_PER_ORDER));
        int deposited = 0;
        // Each pass removes only stacks with the same components as the first one it finds, so
        // items with other components come in later passes. For example, 10 plain and 5 named
        // items are stored in two passes.
        while (deposited < target) {
            int batch = target - deposited;
            ItemStack stack = removeFromPlayer(player, item, batch);
            if (stack.isEmpty()) {
                break;
            }
            ItemStack rest = StorageItemAccess.insertIntoInventoriesReturning(inventories, stack);
            int inserted = stack.getCount() - rest.getCount();
            // If storage accepted nothing, the removed items go back to the player and the order
            // ends.
            if (inserted <= 0) {
                if (!rest.isEmpty()) {
                    giveToPlayer(player, rest);
                }
                break;
            }
            deposited += inserted;
            // If storage took only part of the batch, the rest goes back to the player and no
            // further pass is tried.
            if (!rest.isEmpty()) {
                giveToPlayer(player, rest);
                break;
            }
        }
        return deposited;
    }

    /**
     * Takes up to maxCount of the item from the player's slots in slot order, only stacks with the
     * same components as the first one taken. Returns EMPTY if nothing matches.
     */
    private static ItemStack removeFromPlayer(Player player, Item item, int maxCount) {
        int remaining = maxCount;
        ItemStack collected = ItemStack.EMPTY;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack slot = inv.getItem(i);
            if (slot.isEmpty() || slot.getItem() != item
                    || !collected.isEmpty() && !ItemStack.isSameItemSameComponents(slot, collected)) {
                continue;
            }
            int take = Math.min(remaining, slot.getCount());
            // split shrinks the slot's stack in place, and a slot left empty is then set to EMPTY
            // explicitly.
            ItemStack taken = slot.split(take);
            if (slot.isEmpty()) {
                inv.setItem(i, ItemStack.EMPTY);
            }
            if (collected.isEmpty()) {
                collected = taken;
            } else {
                collected.grow(taken.getCount());
            }
            remaining -= take;
        }
        return collected;
    }

    /**
     * Whatever doesn't fit back into the inventory is dropped at the player.
     */
    private static void giveToPlayer(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
}
