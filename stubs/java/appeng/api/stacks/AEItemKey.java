// Stand-in for AE2's AEItemKey: an item with its data components, as an ME network key.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
    }

    /** The key of the stack's item and components; its count does not matter. */
    public static AEItemKey of(ItemStack stack) {
        return new AEItemKey(stack.copyWithCount(1));
    }

    /** A new stack of this item and its components. */
    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof AEItemKey key && ItemStack.isSameItemSameComponents(stack, key.stack);
    }

    @Override
    public int hashCode() {
        return stack.getItem().hashCode();
    }
}
