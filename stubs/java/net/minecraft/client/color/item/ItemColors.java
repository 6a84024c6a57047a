// Stand-in for Minecraft 1.21.1's ItemColors: the tint of each item texture layer.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

public class ItemColors {
    /**
     * The tint for the stack's texture layer as 0xAARRGGBB; -1 (white) means untinted. No item
     * registers a tint in the stand-in, so every layer is untinted.
     */
    public int getColor(ItemStack stack, int tintIndex) {
        return -1;
    }
}
