// Stand-in for Minecraft 1.21.1's Ingredient: the stacks one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * A null stack matches an empty ingredient in this stub, while Minecraft's Ingredient returns
 * false for null.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return stacks.length == 0 ? EMPTY : new Ingredient(stacks.clone());
    }

    public ItemStack[] getItems() {
        return items.clone();
    }

    public boolean isEmpty() {
        return items.length == 0;
    }

    /** True when the stack is of one of the listed items. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return isEmpty();
        }
        for (ItemStack item : items) {
            if (item.is(stack.getItem())) {
                return true;
            }
        }
        return false;
    }
}
