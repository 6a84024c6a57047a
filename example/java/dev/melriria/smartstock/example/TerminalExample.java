/*
 * Runs one scripted session from start to finish. It boots StandInGame, prints the mod's block and
 * item ids, and registers a planks-to-sticks recipe. It then fills a chest, places a stock
 * terminal next to it and gives the player their own items. Finally it right-clicks the terminal
 * and prints the text drawn on each tab. The recipe and the chest contents are in place before the
 * click because the terminal refreshes its lists only when it opens.
 */
package dev.melriria.smartstock.example;

import dev.melriria.smartstock.block.ModBlocks;

import java.util.List;

import net.minecraft.client.StandInGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * The README's example: starts the game with the mod through the stand-in's loader, prints the
 * blocks and items the mod registered, builds a chest holding items beside a stock terminal,
 * right-clicks the terminal as the player and prints what the terminal screen shows on each tab.
 */
public final class TerminalExample {
    private TerminalExample() {
    }

    public static void main(String[] args) {
        StandInGame game = StandInGame.start();
        System.out.println("Blocks: " + ownIds(BuiltInRegistries.BLOCK));
        System.out.println("Items: " + ownIds(BuiltInRegistries.ITEM));
        // Two oak planks make four sticks. The chest below holds 32 planks, so it has the inputs
        // for this recipe.
        game.recipes.addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("example", "sticks"), new ShapelessRecipe(
                new ItemStack(Items.STICK, 4), List.of(Ingredient.of(Items.OAK_PLANKS), Ingredient.of(Items.OAK_PLANKS)))));

        BlockPos chestPos = new BlockPos(0, 64, 0);
        game.serverLevel.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) game.serverLevel.getBlockEntity(chestPos);
        // Slots 0 and 2 hold the same item in two stacks (12 and 20), while the diamonds in slot 1
        // are a second, different item.
        chest.getItems().setStackInSlot(0, new ItemStack(Items.OAK_PLANKS, 12));
        chest.getItems().setStackInSlot(1, new ItemStack(Items.DIAMOND, 3));
        chest.getItems().setStackInSlot(2, new ItemStack(Items.OAK_PLANKS, 20));
        // The terminal sits one block east of the chest at (1, 64, 0), so the chest is its direct
        // neighbour.
        BlockPos terminalPos = chestPos.east();
        game.serverLevel.setBlockAndUpdate(terminalPos, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
        game.movePlayer(3.5, 64, 0.5, 90);
        // These cobblestone go into the player's inventory, not the chest, so they are kept apart
        // from the storage contents.
        game.give(new ItemStack(Items.COBBLESTONE, 16));

        // The click lands on the terminal's east face. The screen is read only after one tick, and
        // the loop below expects it to be open.
        game.rightClick(terminalPos, Direction.EAST);
        game.tick(1);
        Screen screen = game.minecraft.screen;
        for (String tab : List.of("Craft", "Withdraw", "Deposit")) {
            // Each tab button is found by its label. orElseThrow stops the run if a label is
            // missing.
            AbstractWidget button = screen.children().stream()
                    .filter(widget -> widget.getMessage().getString().equals(tab)).findFirst().orElseThrow();
            // Clicking one pixel inside the button's corner stays within its bounds. Button 0 is
            // the left mouse button.
            screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
            // A new GuiGraphics is made for each tab, so the printed texts hold only that tab's
            // render.
            GuiGraphics graphics = new GuiGraphics();
            screen.render(graphics, 0, 0, 0.0F);
            System.out.println(tab + " tab: " + graphics.texts().stream().map(GuiGraphics.DrawnText::text).toList());
        }
    }

    /** The ids the mod registered in the registry. */
    private static List<String> ownIds(Registry<?> registry) {
        // Only the path is kept, so smartstock:stock_terminal prints as stock_terminal.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("smartstock")).map(ResourceLocation::getPath).toList();
    }
}
