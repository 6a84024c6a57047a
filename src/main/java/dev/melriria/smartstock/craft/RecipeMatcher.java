/*
 * Checks crafting recipes against item counts pooled across storage inventories and takes the
 * ingredients for them. The ingredient list leaves out empty slots. consumeOnce tries to meet
 * every ingredient from a scratch copy of the pool and commits the deductions only when all of
 * them succeed. countMaxCrafts uses this to count repeated crafts, and canCraftOnce and
 * extractIngredients use it to agree on what one craft uses. The pool is keyed by Item alone, so
 * components on stored stacks play no part in counting.
 */
package dev.melriria.smartstock.craft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.items.IItemHandler;

public final class RecipeMatcher {

    private RecipeMatcher() {}

    /**
     * Special recipes are rejected, and so are recipes whose ingredients are all empty.
     */
    public static boolean isSupported(CraftingRecipe recipe) {
        if (recipe.isSpecial()) {
            return false;
        }
        return !realIngredients(recipe).isEmpty();
    }

    public static List<Ingredient> realIngredients(CraftingRecipe recipe) {
        List<Ingredient> result = new ArrayList<>();
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (!ingredient.isEmpty()) {
                result.add(ingredient);
            }
        }
        return result;
    }

    /**
     * Counts crafts by taking one craft at a time from a copy of the map, up to 64, and leaves the
     * caller's map unchanged. For example, a recipe needing 2 of an item with 7 stored gives 3.
     */
    public static int countMaxCrafts(CraftingRecipe recipe, Map<Item, Integer> available) {
        List<Ingredient> ingredients = realIngredients(recipe);
        if (ingredients.isEmpty()) {
            return 0;
        }

        Map<Item, Integer> pool = new HashMap<>(available);
        int crafts = 0;
        while (crafts < 64 && consumeOnce(ingredients, pool)) {
            crafts++;
        }
        return crafts;
    }

    /**
     * Pools the stored items as the craft list does, so one stored item counts for one ingredient
     * only.
     */
    public static boolean canCraftOnce(CraftingRecipe recipe, List<IItemHandler> inventories) {
        List<Ingredient> ingredients = realIngredients(recipe);
        return !ingredients.isEmpty() && consumeOnce(ingredients, RecipeScanner.countAvailableItems(inventories));
    }

    /**
     * Takes the items canCraftOnce counts for one craft, each in inventory order, then slot order.
     * Returns false, taking nothing, when storage can't fill the craft, and false, putting back what
     * it took, when a slot gives less than it holds.
     */
    public static boolean extractIngredients(CraftingRecipe recipe, List<IItemHandler> inventories) {
        List<Ingredient> ingredients = realIngredients(recipe);
        Map<Item, Integer> stored = RecipeScanner.countAvailableItems(inventories);
        // After consumeOnce, left holds the stored counts minus one craft's use, so stored minus
        // left for each item is the amount to pull out.
        Map<Item, Integer> left = new HashMap<>(stored);
        if (ingredients.isEmpty() || !consumeOnce(ingredients, left)) {
            return false;
        }
        List<ItemStack> taken = new ArrayList<>();
        for (Map.Entry<Item, Integer> entry : stored.entrySet()) {
            // With 10 sticks stored and 8 left after one craft, 2 sticks are pulled out.
            int remaining = entry.getValue() - left.getOrDefault(entry.getKey(), 0);
            for (IItemHandler handler : inventories) {
                for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
                    if (handler.getStackInSlot(slot).is(entry.getKey())) {
                        // The copy is taken before extraction so the record keeps the slot's item
                        // and components even if the slot is emptied.
                        ItemStack kind = handler.getStackInSlot(slot).copy();
                        int extracted = StorageItemAccess.extractFromSlot(handler, slot, remaining);
                        taken.add(kind.copyWithCount(extracted));
                        remaining -= extracted;
                    }
                }
            }
            if (remaining > 0) {
                // On a shortfall, everything taken so far for every item is passed to
                // insertIntoInventories before returning false.
                taken.forEach(stack -> StorageItemAccess.insertIntoInventories(inventories, stack));
                return false;
            }
        }
        return true;
    }

    private static boolean consumeOnce(List<Ingredient> ingredients, Map<Item, Integer> available) {
        // A failure partway through leaves the caller's map as it was, because the map is replaced
        // only after every ingredient succeeds.
        Map<Item, Integer> scratch = new HashMap<>(available);
        for (Ingredient ingredient : ingredients) {
            if (!consumeIngredient(ingredient, scratch)) {
                return false;
            }
        }
        available.clear();
        available.putAll(scratch);
        return true;
    }

    /**
     * The first loop tries the ingredient's listed items in their order. The second loop then
     * scans every pooled item that passes the ingredient's test, which covers matches the listed
     * options don't name.
     */
    private static boolean consumeIngredient(Ingredient ingredient, Map<Item, Integer> available) {
        int required = ingredientAmount(ingredient);
        for (ItemStack option : ingredient.getItems()) {
            Item item = option.getItem();
            int have = available.getOrDefault(item, 0);
            if (have <= 0) {
                continue;
            }
            ItemStack probe = new ItemStack(item, Math.min(have, option.getCount()));
            // It is enough for either a stack of up to the option's count or a single item to pass
            // the test.
            if (!ingredient.test(probe) && !ingredient.test(new ItemStack(item))) {
                continue;
            }
            // A partial take still deducts and moves on, so several options can fill one
            // ingredient; needing 2 with 1 oak and 3 birch takes 1 of each.
            int take = Math.min(required, have);
            have -= take;
            required -= take;
            if (have <= 0) {
                available.remove(item);
            } else {
                available.put(item, have);
            }
            if (required <= 0) {
                return true;
            }
        }

        for (Map.Entry<Item, Integer> entry : new ArrayList<>(available.entrySet())) {
            Item item = entry.getKey();
            int have = entry.getValue();
            if (have <= 0 || !ingredient.test(new ItemStack(item))) {
                continue;
            }
            int take = Math.min(required, have);
            have -= take;
            required -= take;
            if (have <= 0) {
                available.remove(item);
            } else {
                available.put(item, have);
            }
            if (required <= 0) {
                return true;
            }
        }
        // This is reached when the pool runs out, and it is true only if nothing is still
        // required.
        return required <= 0;
    }

    /**
     * The amount is the count shared by all listed options, otherwise 1. Options of 2 and 2 give
     * 2, options of 2 and 3 give 1, and an ingredient with no listed options gives 1.
     */
    static int ingredientAmount(Ingredient ingredient) {
        if (ingredient.isEmpty()) {
            return 0;
        }
        ItemStack[] items = ingredient.getItems();
        if (items.length == 0) {
            return 1;
        }
        if (items.length == 1) {
            return Math.max(1, items[0].getCount());
        }
        int firstCount = Math.max(1, items[0].getCount());
        for (int i = 1; i < items.length; i++) {
            if (items[i].getCount() != firstCount) {
                return 1;
            }
        }
        return firstCount;
    }
}
