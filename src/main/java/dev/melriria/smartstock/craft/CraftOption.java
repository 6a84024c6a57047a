/*
 * Holds one craftable entry as an immutable value: the recipe, the result item, a label, how many
 * crafts may be ordered, how many items one craft yields, and the position it was sourced from.
 * The shorter constructors default the yield to 1 and the source to BlockPos.ZERO. The with
 * methods return copies that differ in one field.
 */
package dev.melriria.smartstock.craft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record CraftOption(ResourceLocation recipeId,
                          ResourceLocation resultItemId,
                          String displayName,
                          int maxCount,
                          int resultPerCraft,
                          BlockPos sourcePos) {

    public CraftOption(ResourceLocation recipeId,
                       ResourceLocation resultItemId,
                       String displayName,
                       int maxCount) {
        this(recipeId, resultItemId, displayName, maxCount, 1, BlockPos.ZERO);
    }

    public CraftOption(ResourceLocation recipeId,
                       ResourceLocation resultItemId,
                       String displayName,
                       int maxCount,
                       int resultPerCraft) {
        this(recipeId, resultItemId, displayName, maxCount, resultPerCraft, BlockPos.ZERO);
    }

    /**
     * Builds an icon stack sized to one craft's output, at least 1; an unknown result id gives
     * ItemStack.EMPTY.
     */
    public ItemStack displayStack() {
        return BuiltInRegistries.ITEM.getOptional(resultItemId)
                .map(item -> new ItemStack(item, Math.max(1, resultPerCraft)))
                .orElse(ItemStack.EMPTY);
    }

    public String label() {
        // A null or blank display name falls back to the result item's hover name, which comes
        // from displayStack.
        if (displayName != null && !displayName.isBlank()) {
            return displayName;
        }
        return displayStack().getHoverName().getString();
    }

    /**
     * A negative craft count gives 0 and a yield below 1 counts as 1, so 3 crafts yielding 4 each
     * give 12.
     */
    public int totalOutput(int craftCount) {
        return Math.max(0, craftCount) * Math.max(1, resultPerCraft);
    }

    public CraftOption withSource(BlockPos pos) {
        return new CraftOption(recipeId, resultItemId, displayName, maxCount, resultPerCraft, pos);
    }

    public CraftOption withMaxCount(int count) {
        return new CraftOption(recipeId, resultItemId, displayName, count, resultPerCraft, sourcePos);
    }
}
