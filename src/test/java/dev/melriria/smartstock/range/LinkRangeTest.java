/*
 * Checks the link range calculation: it is 8 with empty slots or no slots, and each upgrade
 * multiplies it across all slots. It also checks which items count as range upgrades.
 */
package dev.melriria.smartstock.range;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

class LinkRangeTest {
    private static Item upgrade(String path) {
        // Looks the item up first and registers it only if missing, so repeated calls and other
        // tests reuse one item per path.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("functionalstorage", path);
        return BuiltInRegistries.ITEM.getOptional(id)
                .orElseGet(() -> BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties())));
    }

    @Test
    void factorsOfAllSlotsMultiplyAndOtherItemsCountOne() {
        ItemStackHandler slots = new ItemStackHandler(LinkRange.UPGRADE_SLOTS);
        assertEquals(8, LinkRange.calculate(slots));
        assertEquals(8, LinkRange.calculate(null));

        slots.setStackInSlot(0, new ItemStack(upgrade("copper_upgrade")));
        slots.setStackInSlot(1, new ItemStack(upgrade("gold_upgrade")));
        slots.setStackInSlot(2, new ItemStack(Items.DIAMOND));
        // Copper and gold together raise 8 to 64, a combined factor of 8, and the plain diamond
        // leaves the result unchanged.
        assertEquals(64, LinkRange.calculate(slots));

        slots.setStackInSlot(2, new ItemStack(upgrade("netherite_upgrade")));
        // Swapping the diamond for a netherite upgrade multiplies by 8 more: 64 x 8 = 512.
        assertEquals(512, LinkRange.calculate(slots));

        assertTrue(LinkRange.isRangeUpgrade(new ItemStack(upgrade("diamond_upgrade"))));
        assertFalse(LinkRange.isRangeUpgrade(new ItemStack(Items.DIAMOND)));
        // The iron upgrade from the same namespace is not a range upgrade.
        assertFalse(LinkRange.isRangeUpgrade(new ItemStack(upgrade("iron_upgrade"))));
    }
}
