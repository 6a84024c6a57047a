// Stand-in for Minecraft 1.21.1's Slot: one container slot shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    /** The slot's index in its menu, set when it is added. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    /**
     * This always returns 99, whatever the container, unlike the game's Slot, which asks its
     * container for its limit (99 by default, but a container may lower it).
     */
    public int getMaxStackSize() {
        return 99;
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Puts up to increment items of the stack into the slot; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack existing = getItem();
        int moved = Math.min(Math.min(increment, stack.getCount()), getMaxStackSize(stack) - existing.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (existing.isEmpty()) {
            set(stack.split(moved));
        } else if (ItemStack.isSameItemSameComponents(existing, stack)) {
            stack.shrink(moved);
            existing.grow(moved);
            set(existing);
        }
        return stack;
    }
}
