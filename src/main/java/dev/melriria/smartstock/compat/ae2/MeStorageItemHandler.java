/*
 * Adapts an AE2 storage to the NeoForge item handler interface. refresh copies the storage's
 * available stacks into a snapshot and an ordered key list; reads use that snapshot, while inserts
 * and extracts go straight to the storage and refresh afterwards only when something actually
 * moved. The constructor takes one snapshot up front.
 */
package dev.melriria.smartstock.compat.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Presents AE2 storage as a list of slots, one per item key in the last snapshot, and one empty
 * slot after them, so that a network holding nothing still takes items. Non-item keys are left
 * out. Slot indices can shift after any refresh.
 */
public final class MeStorageItemHandler implements IItemHandler {
    private final MEStorage storage;
    private final IActionSource source;

    private List<AEItemKey> keys = List.of();
    private KeyCounter snapshot = new KeyCounter();

    public MeStorageItemHandler(MEStorage storage, IActionSource source) {
        this.storage = storage;
        this.source = source;
        refresh();
    }

    public void refresh() {
        // The counter keeps every key type, but only item keys get a slot, in the counter's
        // iteration order.
        KeyCounter counter = new KeyCounter();
        this.storage.getAvailableStacks(counter);
        List<AEItemKey> nextKeys = new ArrayList<>();
        for (var entry : counter) {
            AEKey key = entry.getKey();
            if (key instanceof AEItemKey itemKey) {
                nextKeys.add(itemKey);
            }
        }
        this.keys = List.copyOf(nextKeys);
        this.snapshot = counter;
    }

    @Override
    public int getSlots() {
        return this.keys.size() + 1;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // The extra last slot, index keys.size(), always reads empty.
        if (slot < 0 || slot >= this.keys.size()) {
            return ItemStack.EMPTY;
        }
        AEItemKey key = this.keys.get(slot);
        long amount = this.snapshot.get(key);
        if (amount <= 0) {
            return ItemStack.EMPTY;
        }
        // The stack is capped at the item's max stack size, e.g. 1000 stored cobblestone shows as
        // 64.
        return key.toStack((int) Math.min(amount, key.getMaxStackSize()));
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The slot is ignored: the network takes the stack under its own item key. Offering 64
        // with 40 accepted returns a remainder of 24.
        AEItemKey key = AEItemKey.of(stack);
        long inserted = this.storage.insert(key, stack.getCount(),
                simulate ? Actionable.SIMULATE : Actionable.MODULATE, this.source);
        if (!simulate && inserted > 0) {
            refresh();
        }
        return stack.copyWithCount(stack.getCount() - (int) inserted);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0 || slot < 0 || slot >= this.keys.size()) {
            return ItemStack.EMPTY;
        }
        // An index obtained before another refresh may now name a different key, since refresh
        // rebuilds the list.
        AEItemKey key = this.keys.get(slot);
        // Never take more from the network than fits in the returned stack
        long extracted = this.storage.extract(key, Math.min(amount, key.getMaxStackSize()),
                simulate ? Actionable.SIMULATE : Actionable.MODULATE, this.source);
        if (extracted <= 0) {
            return ItemStack.EMPTY;
        }
        if (!simulate) {
            refresh();
        }
        // Clamped to both the request and the stack size, e.g. asking 100 of an item that stacks
        // to 16 requests 16 and returns at most 16.
        int stackSize = (int) Math.min(Math.min(extracted, amount), key.getMaxStackSize());
        return key.toStack(stackSize);
    }

    @Override
    public int getSlotLimit(int slot) {
        // Fixed at 64 regardless of slot or item.
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return !stack.isEmpty();
    }
}
