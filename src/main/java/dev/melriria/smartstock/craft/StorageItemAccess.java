/*
 * Moves item stacks between NeoForge item handlers. `extractFromSlot` pulls a bounded count out of
 * one slot. The insert methods spread a stack over handlers and slots in order and return whatever
 * did not fit. When a handler hands back more than was asked, extraction puts that surplus back
 * through `insertIntoHandler`, so callers only ever see the count they requested.
 */
package dev.melriria.smartstock.craft;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** Shared item move logic for extracting from and inserting into item handlers. */
public final class StorageItemAccess {
    private StorageItemAccess() {
    }

    /**
     * Returns how many items were taken, capped by both `max` and the slot's current count. It
     * returns 0 when `max` is zero or negative, when the slot is empty, or when the handler gives
     * nothing.
     */
    public static int extractFromSlot(IItemHandler handler, int slot, int max) {
        if (max <= 0) {
            return 0;
        }
        ItemStack stack = handler.getStackInSlot(slot);
        if (stack.isEmpty()) {
            return 0;
        }
        int toExtract = Math.min(max, stack.getCount());
        ItemStack removed = handler.extractItem(slot, toExtract, false);
        if (removed.isEmpty()) {
            return 0;
        }
        // If the handler returns more than requested, for example 12 when 10 were asked,
        // `extracted` stays 10 and the 2 extra go back into the same handler from slot 0 upward.
        int extracted = Math.min(toExtract, removed.getCount());
        int excess = removed.getCount() - extracted;
        if (excess > 0) {
            insertIntoHandler(handler, removed.copyWithCount(excess));
        }
        return extracted;
    }

    public static void insertIntoInventories(List<IItemHandler> inventories, ItemStack stack) {
        insertIntoInventoriesReturning(inventories, stack);
    }

    /**
     * Works on a copy, so the caller's stack is never changed. Handlers are tried in list order
     * and the loop stops at the first one that takes the rest, returning `EMPTY`; otherwise the
     * leftover is returned.
     */
    public static ItemStack insertIntoInventoriesReturning(List<IItemHandler> inventories, ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack remaining = stack.copy();
        for (IItemHandler handler : inventories) {
            remaining = insertIntoHandler(handler, remaining);
            if (remaining.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        return remaining;
    }

    public static ItemStack insertIntoHandler(IItemHandler handler, ItemStack stack) {
        ItemStack remaining = stack.copy();
        // Each `insertItem` call returns what that slot refused, and that remainder is offered to
        // the next slot. The loop ends early once nothing is left.
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            remaining = handler.insertItem(slot, remaining, false);
        }
        return remaining;
    }
}
