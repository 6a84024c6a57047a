/*
 * Finds which crafting results the items in a set of inventories can produce right now. scan first
 * totals item counts across every handler slot. It then walks every crafting recipe and drops
 * those RecipeMatcher does not support, those whose ingredients are not all covered, those that
 * craft zero times and those whose result is empty or unregistered. Surviving recipes are keyed by
 * result item, so each item appears once. The list is then ordered by ingredient count, then by
 * label, and cut to MAX_RESULTS.
 */
package dev.melriria.smartstock.craft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public final class RecipeScanner {

    /**
     * Cap on returned options, applied after sorting, so options with the most ingredients and the
     * latest labels are the ones dropped.
     */
    public static final int MAX_RESULTS = 256;

    private RecipeScanner() {
    }

    public static List<CraftOption> scan(Level level, List<IItemHandler> inventories) {
        if (inventories.isEmpty()) {
            return List.of();
        }

        HolderLookup.Provider registries = level.registryAccess();
        // Counts are keyed by Item alone, so stacks that differ only in components are pooled
        // together.
        Map<Item, Integer> availableItems = countAvailableItems(inventories);
        if (availableItems.isEmpty()) {
            return List.of();
        }

        Map<ResourceLocation, CraftOption> byResult = new HashMap<>();
        List<RecipeHolder<CraftingRecipe>> holders = level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING);
        for (RecipeHolder<CraftingRecipe> holder : holders) {
            CraftingRecipe recipe = holder.value();
            if (!RecipeMatcher.isSupported(recipe)) {
                continue;
            }
            List<Ingredient> ingredients = RecipeMatcher.realIngredients(recipe);
            // Recipes with no ingredients are skipped, as are any with an ingredient the pooled
            // counts cannot meet on its own.
            if (ingredients.isEmpty() || !usesOnlyAvailableItems(ingredients, availableItems)) {
                continue;
            }

            int max = RecipeMatcher.countMaxCrafts(recipe, availableItems);
            if (max <= 0) {
                continue;
            }

            ItemStack result = recipe.getResultItem(registries);
            if (result.isEmpty() || result.is(Items.AIR)) {
                continue;
            }

            ResourceLocation id = BuiltInRegistries.ITEM.getKey(result.getItem());
            // A result whose key is the registry's default key is treated like a missing one and
            // skipped.
            if (id == null || id.equals(BuiltInRegistries.ITEM.getDefaultKey())) {
                continue;
            }

            String label = result.getHoverName().getString();
            // max is the number of times the recipe can run, and the output per run is floored at
            // 1.
            CraftOption option = new CraftOption(
                    holder.id(),
                    id,
                    label,
                    max,
                    Math.max(1, result.getCount())
            );

            int ingredientCount = ingredients.size();
            CraftOption incumbent = byResult.get(id);
            if (incumbent == null) {
                byResult.put(id, option);
            } else {
                // The incumbent's ingredient count is re-derived from its recipe id. Fewer
                // ingredients win, and on a tie the option that can run more times wins. For
                // example, 4 ingredients with max 3 loses to 4 ingredients with max 5, while 2
                // ingredients with max 1 beats both.
                int incumbentIngredients = ingredientCount(incumbent, level);
                if (ingredientCount < incumbentIngredients
                        || (ingredientCount == incumbentIngredients && option.maxCount() > incumbent.maxCount())) {
                    byResult.put(id, option);
                }
            }
        }

        List<CraftOption> options = new ArrayList<>(byResult.values());
        // Ingredient counts are looked up again for each comparison, and ties fall back to the
        // label compared without case.
        options.sort(Comparator
                .comparingInt((CraftOption option) -> ingredientCount(option, level))
                .thenComparing(CraftOption::label, String.CASE_INSENSITIVE_ORDER));
        if (options.size() > MAX_RESULTS) {
            return List.copyOf(options.subList(0, MAX_RESULTS));
        }
        return options;
    }

    /**
     * Coarse filter: each ingredient is checked alone against the whole pool, so items two
     * ingredients could both use are counted for each, and countMaxCrafts makes the final call.
     */
    private static boolean usesOnlyAvailableItems(List<Ingredient> ingredients, Map<Item, Integer> available) {
        for (Ingredient ingredient : ingredients) {
            int canMatch = countAvailableFor(ingredient, available);
            if (canMatch < RecipeMatcher.ingredientAmount(ingredient)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums the counts of every distinct item the ingredient accepts. For example, an ingredient
     * taking either of two planks, with 3 and 5 on hand, gives 8. The probe stack carries only
     * item and count.
     */
    private static int countAvailableFor(Ingredient ingredient, Map<Item, Integer> available) {
        int sum = 0;
        for (Map.Entry<Item, Integer> entry : available.entrySet()) {
            int count = entry.getValue();
            if (count <= 0) {
                continue;
            }
            ItemStack probe = new ItemStack(entry.getKey(), count);
            if (ingredient.test(probe)) {
                sum += count;
            }
        }
        return sum;
    }

    // Unknown or non-crafting recipes sort last.
    private static int ingredientCount(CraftOption option, Level level) {
        // 99 is the fallback for a missing id or a non-crafting recipe, which also makes such an
        // incumbent lose to any real recipe in scan.
        return level.getRecipeManager().byKey(option.recipeId())
                .map(holder -> {
                    Recipe<?> recipe = holder.value();
                    if (recipe instanceof CraftingRecipe cr) {
                        return RecipeMatcher.realIngredients(cr).size();
                    }
                    return 99;
                })
                .orElse(99);
    }

    /**
     * Public helper used by scan. Empty slots are skipped, and counts per Item are summed across
     * all handlers and slots, ignoring components.
     */
    public static Map<Item, Integer> countAvailableItems(List<IItemHandler> inventories) {
        Map<Item, Integer> counts = new HashMap<>();
        for (IItemHandler handler : inventories) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
                }
            }
        }
        return counts;
    }
}
