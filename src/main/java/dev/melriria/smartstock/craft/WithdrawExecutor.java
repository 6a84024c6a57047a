/*
 * Moves a requested number of one item from the storage around a terminal into a player's
 * inventory. It repeatedly takes from the first slot that yields the item, hands each batch to the
 * player and drops what the inventory refuses. It stops when the target is met or nothing matching
 * remains.
 */
package dev.melriria.smartstock.craft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public final class WithdrawExecutor {
    /**
     * Per-order cap of 2304 items, which is 36 slots of 64.
     */
    private static final int MAX_PER_ORDER = 64 * 36;

    private WithdrawExecutor() {
    }

    public static int withdraw(Level level, BlockPos terminalPos, Player player, ResourceLocation itemId, int count) {
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // Null or air ends the order with 0 before any storage is touched.
        if (item == null || item == Items.AIR) {
            return 0;
        }
        // Clamps the request into 1..2304. A count of 0 or less becomes 1, and 5000 becomes 2304.
        int target = Math.max(1, Math.min(count, MAX_PER_ORDER));
        List<IItemHandler> inventories = VaultInventoryHelper.getAdjacentInventories(level, terminalPos);
        if (inventories.isEmpty()) {
            return 0;
        }

        int withdrawn = 0;
        // Each pass takes from a single slot, so a request that spans slots loops. For example,
        // 100 wanted over slots holding 64 and 50 takes 64, then 36.
        while (withdrawn < target) {
            int need = target - withdrawn;
            ItemStack forPlayer = extractExact(inventories, item, need);
            // The count is read before the hand-off, because giving the stack to the player can
            // shrink it.
            int extracted = forPlayer.getCount();
            if (extracted <= 0) {
                break;
            }
            if (!player.getInventory().add(forPlayer)) {
                player.drop(forPlayer, false);
            }
            withdrawn += extracted;
        }
        return withdrawn;
    }

    /**
     * Takes from the first matching slot that gives anything and returns what it took, with the
     * slot's components; returns EMPTY when no slot holds the item.
     */
    private static ItemStack extractExact(List<IItemHandler> inventories, Item item, int max) {
        if (max <= 0) {
            return ItemStack.EMPTY;
        }
        for (IItemHandler handler : inventories) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                // A copy is taken before extraction, so the returned stack keeps the slot's
                // components even if extraction empties the slot. Only its count is replaced by
                // what was actually taken.
                ItemStack stack = handler.getStackInSlot(slot).copy();
                if (stack.isEmpty() || stack.getItem() != item) {
                    continue;
                }
                int taken = StorageItemAccess.extractFromSlot(handler, slot, max);
                if (taken > 0) {
                    return stack.copyWithCount(taken);
                }
            }
        }
        return ItemStack.EMPTY;
    }
}
