package dev.melriria.smartstock.example;

import dev.melriria.smartstock.block.ModBlocks;
import dev.melriria.smartstock.craft.CraftOption;
import dev.melriria.smartstock.craft.WithdrawOption;
import dev.melriria.smartstock.menu.StockTerminalMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;

/**
 * The README's example: loads the mod through the stand-in's loader, builds a chest with items
 * beside a stock terminal, right-clicks the terminal as a player and prints what it lists.
 */
public final class TerminalExample {
    private TerminalExample() {
    }

    public static void main(String[] args) {
        StandInLoader.load();
        RecipeManager recipes = new RecipeManager();
        recipes.addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("example", "sticks"), new ShapelessRecipe(
                new ItemStack(Items.STICK, 4), List.of(Ingredient.of(Items.OAK_PLANKS), Ingredient.of(Items.OAK_PLANKS)))));
        ServerLevel level = new ServerLevel(recipes);

        BlockPos chestPos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        chest.getItems().setStackInSlot(0, new ItemStack(Items.OAK_PLANKS, 12));
        chest.getItems().setStackInSlot(1, new ItemStack(Items.DIAMOND, 3));
        chest.getItems().setStackInSlot(2, new ItemStack(Items.OAK_PLANKS, 20));

        BlockPos terminalPos = chestPos.east();
        level.setBlockAndUpdate(terminalPos, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());

        ServerPlayer player = new ServerPlayer(level);
        player.setPos(3.5, 64, 0.5);
        player.getInventory().items.set(1, new ItemStack(Items.COBBLESTONE, 16));
        level.addFreshEntity(player);

        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(terminalPos), Direction.EAST, terminalPos, false);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);

        StockTerminalMenu menu = (StockTerminalMenu) player.containerMenu;
        System.out.println("Stock terminal at " + terminalPos);
        System.out.println("Craft:");
        for (CraftOption option : menu.getTerminal().getCraftOptions()) {
            System.out.println("  " + option.label() + " x" + option.resultPerCraft() + " (up to " + option.maxCount() + " crafts)");
        }
        print("Withdraw:", menu.getTerminal().getWithdrawOptions());
        print("Deposit:", menu.getTerminal().getDepositOptions());
    }

    private static void print(String heading, List<WithdrawOption> options) {
        System.out.println(heading);
        for (WithdrawOption option : options) {
            System.out.println("  " + option.label() + " x" + option.maxCount());
        }
    }
}
