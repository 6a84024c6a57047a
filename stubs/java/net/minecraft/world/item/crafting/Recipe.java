// Stand-in for Minecraft 1.21.1's Recipe: ingredients and a result.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    List<Ingredient> getIngredients();

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();

    default boolean isSpecial() {
        return false;
    }
}
