/*
 * Crafts a recipe for a player from the items held in inventories next to a terminal block. craft
 * repeats craftOnce up to a capped count and stops at the first failure. craftOnce looks up the
 * recipe and checks it and the stored items through RecipeMatcher. It then takes the ingredients
 * and gives a copy of the result to the player, dropping it at the player when the inventory is
 * full.
 */
package dev.melriria.smartstock.craft;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public final class CraftExecutor {

    private CraftExecutor() {}

    public static int craft(Level level, BlockPos terminal, Player player, ResourceLocation recipeId, int requestedCount) {
        // Clamps the request to 1..64, so a request of 0 or less still tries one craft and 100
        // tries 64.
        int crafts = Math.max(1, Math.min(requestedCount, 64));
        int completed = 0;
        // The loop ends at the first failed craft, so the return counts only crafts that went
        // through; a request of 10 with ingredients for 3 returns 3.
        for (int i = 0; i < crafts && craftOnce(level, terminal, player, recipeId); i++) {
            completed++;
        }
        return completed;
    }

    public static boolean craftOnce(Level level, BlockPos terminal, Player player, ResourceLocation recipeId) {
        Optional<RecipeHolder<?>> holder = level.getRecipeManager().byKey(recipeId);
        if (holder.isEmpty() || !(holder.get().value() instanceof CraftingRecipe recipe)) {
            return false;
        }
        if (!RecipeMatcher.isSupported(recipe)) {
            return false;
        }
        List<IItemHandler> inventories = VaultInventoryHelper.getAdjacentInventories(level, terminal);
        if (inventories.isEmpty() || !RecipeMatcher.canCraftOnce(recipe, inventories)) {
            return false;
        }
        if (!RecipeMatcher.extractIngredients(recipe, inventories)) {
            return false;
        }
        // The result is copied so the stack given to the player is separate from the recipe's own
        // result stack.
        ItemStack result = recipe.getResultItem(level.registryAccess()).copy();
        if (result.isEmpty()) {
            return false;
        }
        // When the player's inventory can't take all of it, what is left is dropped at the player.
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        return true;
    }
}
