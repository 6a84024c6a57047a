/*
 * Immutable description of one withdrawable item: its registry id, display name, count cap and
 * source position. It offers copy-style updates and helpers for rendering and sorting.
 */
package dev.melriria.smartstock.craft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record WithdrawOption(ResourceLocation itemId, String displayName, int maxCount, BlockPos sourcePos) {
    /**
     * Leaves the source unset by using `BlockPos.ZERO`, which is how `StorageScanner` builds
     * options.
     */
    public WithdrawOption(ResourceLocation itemId, String displayName, int maxCount) {
        this(itemId, displayName, maxCount, BlockPos.ZERO);
    }

    /**
     * An id missing from the item registry yields `EMPTY` instead of failing.
     */
    public ItemStack displayStack() {
        return BuiltInRegistries.ITEM.getOptional(itemId)
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }

    /**
     * A null or blank name falls back to the item's hover name. `StorageScanner` sorts options by
     * this label.
     */
    public String label() {
        if (displayName != null && !displayName.isBlank()) {
            return displayName;
        }
        return displayStack().getHoverName().getString();
    }

    public WithdrawOption withSource(BlockPos pos) {
        return new WithdrawOption(itemId, displayName, maxCount, pos);
    }

    public WithdrawOption withMaxCount(int max) {
        return new WithdrawOption(itemId, displayName, max, sourcePos);
    }
}
