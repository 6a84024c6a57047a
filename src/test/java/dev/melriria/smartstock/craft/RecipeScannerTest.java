/*
 * Checks the craft scan and the recipe matcher with fixed shapeless recipes, a level built from a
 * fresh recipe manager, and item handlers used as storage. levelWith and storage build the inputs
 * that each test passes to RecipeScanner.scan or to RecipeMatcher's static helpers. The handler
 * stacks are mutable, so the extraction checks read the counts back from the same handlers.
 */
package dev.melriria.smartstock.craft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

class RecipeScannerTest {
    private static final CraftingRecipe PLANKS = new ShapelessRecipe(
            new ItemStack(Items.OAK_PLANKS, 4), List.of(Ingredient.of(Items.OAK_LOG)));
    /**
     * The empty ingredient in the middle is not a real input: realIngredients counts two for this
     * recipe, and each craft needs two planks.
     */
    private static final CraftingRecipe STICKS = new ShapelessRecipe(
            new ItemStack(Items.STICK, 4), List.of(Ingredient.of(Items.OAK_PLANKS), Ingredient.EMPTY, Ingredient.of(Items.OAK_PLANKS)));
    /**
     * Three logs make sixteen sticks. That is more sticks per craft than STICKS gives, but one
     * more ingredient, which the preference test relies on.
     */
    private static final CraftingRecipe STICKS_FROM_LOGS = new ShapelessRecipe(
            new ItemStack(Items.STICK, 16), List.of(Ingredient.of(Items.OAK_LOG), Ingredient.of(Items.OAK_LOG), Ingredient.of(Items.OAK_LOG)));
    private static final CraftingRecipe PICKAXE = new ShapelessRecipe(
            new ItemStack(Items.DIAMOND_PICKAXE), List.of(Ingredient.of(Items.DIAMOND), Ingredient.of(Items.DIAMOND),
                    Ingredient.of(Items.DIAMOND), Ingredient.of(Items.STICK), Ingredient.of(Items.STICK)));

    /**
     * Registers the recipes as test:recipe_0, test:recipe_1 and so on, in argument order, so a
     * test can name the expected recipe by its position.
     */
    private static ServerLevel levelWith(CraftingRecipe... recipes) {
        RecipeManager manager = new RecipeManager();
        for (int i = 0; i < recipes.length; i++) {
            manager.addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "recipe_" + i), recipes[i]));
        }
        return new ServerLevel(manager);
    }

    /**
     * Gives one slot per stack, in order; ItemStack.EMPTY leaves that slot empty.
     */
    private static ItemStackHandler storage(ItemStack... stacks) {
        ItemStackHandler handler = new ItemStackHandler(stacks.length);
        for (int i = 0; i < stacks.length; i++) {
            handler.setStackInSlot(i, stacks[i]);
        }
        return handler;
    }

    @Test
    void listsOnlyRecipesTheStorageCanMakeWithTheirCounts() {
        // Across both handlers there are 3 logs and 5 planks. Planks allow 3 crafts of 4 each,
        // sticks allow 5 / 2 = 2 whole crafts, and the pickaxe has no diamonds, so it is left out.
        List<IItemHandler> inventories = List.of(
                storage(new ItemStack(Items.OAK_LOG, 2), new ItemStack(Items.OAK_PLANKS, 1)),
                storage(new ItemStack(Items.OAK_LOG, 1), new ItemStack(Items.OAK_PLANKS, 4)));

        List<CraftOption> options = RecipeScanner.scan(levelWith(PLANKS, STICKS, PICKAXE), inventories);

        assertEquals(2, options.size());
        CraftOption planks = options.get(0);
        assertEquals(ResourceLocation.withDefaultNamespace("oak_planks"), planks.resultItemId());
        assertEquals("Oak Planks", planks.label());
        assertEquals(3, planks.maxCount());
        assertEquals(4, planks.resultPerCraft());
        CraftOption sticks = options.get(1);
        assertEquals("Stick", sticks.label());
        assertEquals(2, sticks.maxCount());
        // Storage holding nothing yields an empty list, not an error.
        assertEquals(List.of(), RecipeScanner.scan(levelWith(PLANKS), List.of(storage(ItemStack.EMPTY))));
    }

    @Test
    void fewerIngredientsWinForTheSameResult() {
        // With 9 logs the log recipe could run 3 times, while 2 planks allow only one stick craft.
        // The two-ingredient recipe, registered second as test:recipe_1, is still the one offered.
        List<IItemHandler> inventories = List.of(storage(new ItemStack(Items.OAK_LOG, 9), new ItemStack(Items.OAK_PLANKS, 2)));

        List<CraftOption> options = RecipeScanner.scan(levelWith(STICKS_FROM_LOGS, STICKS), inventories);

        CraftOption sticks = options.stream().filter(o -> o.label().equals("Stick")).findFirst().orElseThrow();
        assertEquals(ResourceLocation.fromNamespaceAndPath("test", "recipe_1"), sticks.recipeId());
        assertEquals(1, sticks.maxCount());
    }

    @Test
    void matcherCountsWholeCraftsCappedAt64AndExtractsInOrder() {
        assertEquals(2, RecipeMatcher.realIngredients(STICKS).size());
        // Diamonds allow 5 / 3 = 1 craft and sticks allow 9 / 2 = 4, so the smaller count wins.
        assertEquals(1, RecipeMatcher.countMaxCrafts(PICKAXE, Map.of(Items.DIAMOND, 5, Items.STICK, 9)));
        // 500 logs would make 500 crafts, which is cut to 64.
        assertEquals(64, RecipeMatcher.countMaxCrafts(PLANKS, Map.<Item, Integer>of(Items.OAK_LOG, 500)));
        // A recipe with no ingredients counts zero crafts.
        assertEquals(0, RecipeMatcher.countMaxCrafts(new ShapelessRecipe(new ItemStack(Items.STICK), List.of()), Map.of()));

        // The 4 planks are split over two handlers. A craft needing two takes the single plank
        // from the first handler, then one from the second, which leaves 2 there.
        ItemStackHandler first = storage(new ItemStack(Items.OAK_PLANKS, 1));
        ItemStackHandler second = storage(new ItemStack(Items.OAK_PLANKS, 3));
        assertTrue(RecipeMatcher.canCraftOnce(STICKS, List.of(first, second)));
        assertTrue(RecipeMatcher.extractIngredients(STICKS, List.of(first, second)));
        assertTrue(first.getStackInSlot(0).isEmpty());
        assertEquals(2, second.getStackInSlot(0).getCount());
        // Both the check and the extraction refuse the pickaxe when there are no diamonds or
        // sticks.
        assertFalse(RecipeMatcher.canCraftOnce(PICKAXE, List.of(second)));
        assertFalse(RecipeMatcher.extractIngredients(PICKAXE, List.of(second)));
    }
}
