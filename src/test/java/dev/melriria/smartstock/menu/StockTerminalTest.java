/*
 * Drives the stock terminal end to end. Each test builds a world with a chest beside a terminal
 * block, opens the terminal's screen by right-clicking it, and clicks tabs and buttons by their
 * text. It then reads the chest and the player's inventory to see what moved. Some orders are sent
 * as raw withdraw payloads, which checks the server's limits on amount and distance apart from the
 * screen. count and carried sum stacks over all slots, so the results do not depend on which slot
 * an item lands in.
 */
package dev.melriria.smartstock.menu;

import static dev.melriria.smartstock.ScreenDriver.buttons;
import static dev.melriria.smartstock.ScreenDriver.click;
import static dev.melriria.smartstock.ScreenDriver.texts;
import static dev.melriria.smartstock.ScreenDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.smartstock.block.ModBlocks;
import dev.melriria.smartstock.network.ModNetworking;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.client.StandInGame;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StockTerminalTest {
    private static final BlockPos CHEST = new BlockPos(0, 64, 0);
    private static final BlockPos TERMINAL = CHEST.east();

    /**
     * GLFW's key code for Backspace, passed to keyPressed to clear the amount box before typing.
     */
    private static final int GLFW_KEY_BACKSPACE = 259;

    private StandInGame game;
    private ItemStackHandler chest;

    @BeforeEach
    void buildWorld() {
        // A fresh game for each test means chest contents and inventory changes never carry over
        // between tests.
        game = StandInGame.start();
        // Two planks make four sticks; this is the only recipe the craft tab can offer here.
        game.recipes.addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "sticks"), new ShapelessRecipe(
                new ItemStack(Items.STICK, 4), List.of(Ingredient.of(Items.OAK_PLANKS), Ingredient.of(Items.OAK_PLANKS)))));
        game.serverLevel.setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState());
        chest = ((ChestBlockEntity) game.serverLevel.getBlockEntity(CHEST)).getItems();
        // Planks are split over slots 0 and 2, giving 12 + 20 = 32, so the lists must merge them;
        // the diamonds sit between them.
        chest.setStackInSlot(0, new ItemStack(Items.OAK_PLANKS, 12));
        chest.setStackInSlot(1, new ItemStack(Items.DIAMOND, 3));
        chest.setStackInSlot(2, new ItemStack(Items.OAK_PLANKS, 20));
        game.serverLevel.setBlockAndUpdate(TERMINAL, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
        // Places the player about two blocks east of the terminal.
        game.movePlayer(3.5, 64, 0.5, 90);
        // This is the player's only item, and the Deposit tab lists it.
        game.give(new ItemStack(Items.COBBLESTONE, 16));
    }

    private StockTerminalScreen open() {
        game.rightClick(TERMINAL, Direction.EAST);
        // The screen is only checked after one game tick.
        game.tick(1);
        return assertInstanceOf(StockTerminalScreen.class, game.minecraft.screen);
    }

    private int count(Item item) {
        int total = 0;
        for (int slot = 0; slot < chest.getSlots(); slot++) {
            if (chest.getStackInSlot(slot).is(item)) {
                total += chest.getStackInSlot(slot).getCount();
            }
        }
        return total;
    }

    private int carried(Item item) {
        int total = 0;
        for (ItemStack stack : game.player.getInventory().items) {
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    @Test
    void opensWithTheListsOnItsTabsFilteredBySearchAndScrolled() {
        StockTerminalScreen screen = open();
        // The Craft tab is shown first, and with 32 planks the stick recipe is listed.
        assertTrue(texts(screen).contains("Stick"));

        click(screen, "Withdraw");
        List<String> withdraw = texts(screen);
        // Withdraw rows show the item name and the stored total; the planks are summed from both
        // slots to /32.
        assertTrue(withdraw.containsAll(List.of("Diamond", "/3", "Oak Planks", "/32")), withdraw.toString());
        assertTrue(withdraw.indexOf("/32") < withdraw.indexOf("+"), "the rows are drawn under their controls: " + withdraw);
        // The search matches item ids: minecraft:dia keeps Diamond and drops Oak Planks.
        type(screen, screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow(), "minecraft:dia");
        assertTrue(texts(screen).contains("Diamond"));
        assertFalse(texts(screen).contains("Oak Planks"));

        click(screen, "Deposit");
        // Cobblestone is not listed here while the search text is set. The same tab shows it at
        // the end, on a reopened screen.
        assertFalse(texts(screen).contains("Cobblestone"));
        screen.onClose();
        // Seven more kinds go into slots 3 to 9 with counts 1 to 7, making nine withdraw rows;
        // Wheat is not visible until the list is scrolled.
        Item[] kinds = {Items.STICK, Items.COBBLESTONE, Items.IRON_INGOT, Items.GOLD_INGOT, Items.EMERALD, Items.REDSTONE, Items.WHEAT};
        for (int i = 0; i < kinds.length; i++) {
            chest.setStackInSlot(3 + i, new ItemStack(kinds[i], 1 + i));
        }
        screen = open();
        click(screen, "Withdraw");
        assertFalse(texts(screen).contains("Wheat"));
        // Two scroll-downs bring Wheat into view and push Cobblestone out of it.
        click(screen, "v");
        click(screen, "v");
        assertTrue(texts(screen).contains("Wheat"));
        assertFalse(texts(screen).contains("Cobblestone"));
        click(screen, "Deposit");
        assertTrue(texts(screen).containsAll(List.of("Cobblestone", "/16")));
    }

    @Test
    void craftingTakesTheIngredientsAndGivesTheResults() {
        StockTerminalScreen screen = open();
        // Raising the amount once gives two crafts: 4 planks are used, 32 - 4 = 28 remain, and the
        // player carries 2 x 4 = 8 sticks.
        click(screen, "+");
        // getLast picks the row's button rather than the tab button with the same text.
        click(screen, buttons(screen, "Craft").getLast());

        assertEquals(28, count(Items.OAK_PLANKS));
        assertEquals(8, carried(Items.STICK));
        assertTrue(texts(screen).contains("Stick"));
        click(screen, "Withdraw");
        // The Withdraw list shows the new planks total after the craft.
        assertTrue(texts(screen).contains("/28"));
    }

    @Test
    void withdrawMovesItemsToThePlayerAndNeverMoreThanStored() {
        StockTerminalScreen screen = open();
        click(screen, "Withdraw");
        List<net.minecraft.client.gui.components.Button> take = buttons(screen, "Withdraw");
        // The second-last Withdraw button takes one diamond, leaving 3 - 1 = 2 stored and 1
        // carried.
        click(screen, take.get(take.size() - 2));

        assertEquals(2, count(Items.DIAMOND));
        assertEquals(1, carried(Items.DIAMOND));

        // Sent straight to the server, this asks for 10 while only 2 are stored. Exactly 2 move,
        // leaving 0 stored and 3 carried.
        PacketDistributor.sendToServer(new ModNetworking.OrderWithdrawPayload(TERMINAL,
                BuiltInRegistries.ITEM.getKey(Items.DIAMOND), 10));
        assertEquals(0, count(Items.DIAMOND));
        assertEquals(3, carried(Items.DIAMOND));
    }

    @Test
    void depositMovesItemsIntoStorageAndNeedsStorage() {
        StockTerminalScreen screen = open();
        click(screen, "Deposit");
        // The last amount box belongs to the cobblestone row. Focusing it, clearing it with
        // Backspace and typing sets it to 10.
        AmountEditBox box = (AmountEditBox) screen.children().stream().filter(AmountEditBox.class::isInstance).toList().getLast();
        click(screen, box);
        screen.keyPressed(GLFW_KEY_BACKSPACE, 0, 0);
        type(screen, box, "10");
        click(screen, buttons(screen, "Deposit").getLast());

        assertEquals(10, count(Items.COBBLESTONE));
        // 16 - 10 = 6 stay with the player.
        assertEquals(6, carried(Items.COBBLESTONE));

        screen.onClose();
        // With the chest removed, the terminal has no storage to deposit into.
        game.serverLevel.removeBlock(CHEST, false);
        click(open(), "Deposit");
        // The server menu reports no deposit options. If the open menu is another type, the
        // pattern yields null and the check fails.
        assertEquals(List.of(), game.serverPlayer.containerMenu instanceof StockTerminalMenu menu ? menu.getDepositOptions() : null);
        assertFalse(texts(game.minecraft.screen).contains("Cobblestone"));
    }

    @Test
    void ordersKeepEachStacksDataAndCraftOnlyWhatStorageCanFill() {
        // Three potions differ only in their contents component, plus one plain potion. This
        // checks that stacks of one item keep their data apart.
        PotionContents speed = new PotionContents(List.of(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3600)));
        PotionContents fire = new PotionContents(List.of(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 3600)));
        PotionContents regen = new PotionContents(List.of(new MobEffectInstance(MobEffects.REGENERATION, 900)));
        chest.setStackInSlot(3, potion(speed));
        game.give(potion(fire));
        game.give(potion(regen));
        game.give(new ItemStack(Items.POTION));
        StockTerminalScreen screen = open();
        click(screen, "Withdraw");
        // The last Withdraw button takes the speed potion, which reaches the player with its
        // contents intact.
        click(screen, buttons(screen, "Withdraw").getLast());
        assertTrue(potions(game.player.getInventory().items.stream()).contains(speed));

        click(screen, "Deposit");
        // Three raises set the amount to 4, enough for all four potions the player now holds, and
        // each lands in the chest with its own contents.
        for (int i = 0; i < 3; i++) {
            click(screen, buttons(screen, "+").getLast());
        }
        click(screen, buttons(screen, "Deposit").getLast());
        assertTrue(potions(IntStream.range(0, chest.getSlots()).mapToObj(chest::getStackInSlot))
                .containsAll(List.of(speed, fire, regen, PotionContents.EMPTY)));

        click(screen, "Craft");
        // Storage drops to one plank after the Craft tab is open. The order is still refused:
        // nothing is taken and no sticks are made.
        chest.setStackInSlot(0, new ItemStack(Items.OAK_PLANKS));
        chest.setStackInSlot(2, ItemStack.EMPTY);
        click(screen, buttons(screen, "Craft").getLast());
        assertEquals(1, count(Items.OAK_PLANKS));
        assertEquals(0, carried(Items.STICK));

        screen.onClose();
        // The first ingredient accepts copper or gold, and the second accepts only gold. With one
        // of each stored, the craft works only if copper fills the first, and both ingots are
        // used.
        game.recipes.addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "bucket"), new ShapelessRecipe(new ItemStack(Items.BUCKET),
                List.of(Ingredient.of(Items.COPPER_INGOT, Items.GOLD_INGOT), Ingredient.of(Items.GOLD_INGOT)))));
        chest.setStackInSlot(1, new ItemStack(Items.GOLD_INGOT));
        chest.setStackInSlot(4, new ItemStack(Items.COPPER_INGOT));
        screen = open();
        click(screen, buttons(screen, "Craft").getLast());
        assertEquals(1, carried(Items.BUCKET));
        assertEquals(0, count(Items.GOLD_INGOT) + count(Items.COPPER_INGOT));
    }

    private static ItemStack potion(PotionContents contents) {
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, contents);
        return potion;
    }

    private static List<PotionContents> potions(Stream<ItemStack> stacks) {
        return stacks.filter(stack -> stack.is(Items.POTION))
                .map(stack -> stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)).toList();
    }

    @Test
    void ordersFromAFarPlayerWithoutTheMenuAreRefused() {
        // The player is about 19 blocks east of the terminal and has never opened a menu, so the
        // order is refused.
        game.movePlayer(20.5, 64, 0.5, 90);
        PacketDistributor.sendToServer(new ModNetworking.OrderWithdrawPayload(TERMINAL,
                BuiltInRegistries.ITEM.getKey(Items.DIAMOND), 2));
        assertEquals(3, count(Items.DIAMOND));

        // At about 7 blocks away, the same order with no menu goes through: 3 - 2 = 1.
        game.movePlayer(8.5, 64, 0.5, 90);
        PacketDistributor.sendToServer(new ModNetworking.OrderWithdrawPayload(TERMINAL,
                BuiltInRegistries.ITEM.getKey(Items.DIAMOND), 2));
        assertEquals(1, count(Items.DIAMOND));
    }
}
