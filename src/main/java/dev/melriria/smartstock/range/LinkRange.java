/*
 * Computes a link range from the items in an upgrade handler. Each recognised upgrade item
 * contributes a multiplicative factor, and the product scales a base range of 8. Unrecognised or
 * empty stacks count as a factor of 1, so they leave the range unchanged.
 */
package dev.melriria.smartstock.range;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public final class LinkRange {
    public static final int BASE_RANGE = 8;
    public static final int UPGRADE_SLOTS = 4;

    // Storage multipliers of the upgrade tiers (8x / 16x / 24x / 32x) are divided by this
    // to obtain range factors.
    public static final int RANGE_DIVISOR = 4;

    private LinkRange() {
    }

    /**
     * Factors multiply across every slot. For example, netherite (32/4 = 8) and gold (16/4 = 4)
     * give 8 × 4 = 32, for a range of 8 × 32 = 256. A null handler or all-empty slots give 8.
     */
    public static int calculate(final IItemHandler upgrades) {
        float factor = 1.0F;
        if (upgrades != null) {
            for (int i = 0; i < upgrades.getSlots(); i++) {
                factor *= factorFor(upgrades.getStackInSlot(i));
            }
        }

        // The result is floored to an int and never drops below 1.
        return Math.max(1, (int) Math.floor(BASE_RANGE * Math.max(0.0F, factor)));
    }

    /**
     * Returns 2, 4, 6 or 8 for the copper, gold, diamond and netherite ids in either of the two
     * recognised namespaces. Every other item returns 1.
     */
    public static float factorFor(final ItemStack stack) {
        if (stack.isEmpty()) {
            return 1.0F;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return 1.0F;
        }

        if (id.getNamespace().equals("smartstock")) {
            return switch (id.getPath()) {
                case "range_upgrade_copper" -> tierFactor(8);
                case "range_upgrade_gold" -> tierFactor(16);
                case "range_upgrade_diamond" -> tierFactor(24);
                case "range_upgrade_netherite" -> tierFactor(32);
                default -> 1.0F;
            };
        }

        if (id.getNamespace().equals("functionalstorage")) {
            return switch (id.getPath()) {
                case "copper_upgrade" -> tierFactor(8);
                case "gold_upgrade" -> tierFactor(16);
                case "diamond_upgrade" -> tierFactor(24);
                case "netherite_upgrade" -> tierFactor(32);
                default -> 1.0F;
            };
        }

        return 1.0F;
    }

    /**
     * True only for the eight ids that factorFor maps above 1. Because every other item scores
     * exactly 1, unknown items are never counted.
     */
    public static boolean isRangeUpgrade(final ItemStack stack) {
        return factorFor(stack) > 1.0F;
    }

    private static float tierFactor(final int storageMultiplier) {
        return storageMultiplier / (float) RANGE_DIVISOR;
    }
}
