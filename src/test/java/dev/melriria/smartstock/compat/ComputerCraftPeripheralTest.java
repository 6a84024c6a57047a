/*
 * Tests the SmartStock peripheral's Lua-facing methods by calling them directly on the object that
 * the peripheral capability returns. Each test starts with a chest at the origin holding 12 oak
 * planks and 3 diamonds, a stock terminal east of it, and a test recipe turning two planks into
 * four sticks. The first test queries that terminal alone. The second adds a terminal and chest to
 * the west and a two-block wireless panel, and links the panel to both terminals with the linking
 * tool. It then checks that the panel merges their stock and that removing one terminal drops that
 * terminal's share.
 */
package dev.melriria.smartstock.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dan200.computercraft.api.peripheral.PeripheralCapability;
import dev.melriria.smartstock.block.ModBlocks;
import dev.melriria.smartstock.block.WirelessMultiblock;
import dev.melriria.smartstock.compat.cc.SmartStockPeripheral;
import dev.melriria.smartstock.item.ModItems;
import java.util.List;
import java.util.Map;
import net.minecraft.client.StandInGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 18: the peripheral, called as a computer's Lua does, on a stock terminal and on a wireless panel. */
class ComputerCraftPeripheralTest {
    private static final BlockPos CHEST = new BlockPos(0, 64, 0);
    /**
     * Sits at 1,64,0, which is the position string the peripheral reports for it.
     */
    private static final BlockPos TERMINAL = CHEST.east();
    /** Shares CHEST with TERMINAL and has a chest of its own to the west. */
    private static final BlockPos WEST_TERMINAL = CHEST.west();
    /**
     * Four blocks south of the chest; the wireless panel's first block goes here and its second
     * block goes to the east.
     */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 4);

    private StandInGame game;

    @BeforeEach
    void buildWorld() {
        game = StandInGame.start("computercraft");
        // A shapeless recipe that makes four sticks from two planks; 12 planks at two per craft
        // give the count of 6 that listCraftables reports.
        game.recipes.addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "sticks"), new ShapelessRecipe(
                new ItemStack(Items.STICK, 4), List.of(Ingredient.of(Items.OAK_PLANKS), Ingredient.of(Items.OAK_PLANKS)))));
        chest(CHEST, new ItemStack(Items.OAK_PLANKS, 12), new ItemStack(Items.DIAMOND, 3));
        game.serverLevel.setBlockAndUpdate(TERMINAL, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
        // Stands the player between the chest row and ORIGIN, facing yaw 0, which is south.
        game.movePlayer(0.5, 64, 2.5, 0);
    }

    /**
     * Places a chest and fills it from slot 0, one given stack per slot; the remaining slots stay
     * empty.
     */
    private void chest(BlockPos pos, ItemStack... stock) {
        game.serverLevel.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        ItemStackHandler items = ((ChestBlockEntity) game.serverLevel.getBlockEntity(pos)).getItems();
        for (int slot = 0; slot < stock.length; slot++) {
            items.setStackInSlot(slot, stock[slot]);
        }
    }

    private SmartStockPeripheral peripheral(BlockPos pos) {
        // Takes the peripheral exposed on the block's DOWN side and casts it to the mod's type.
        return (SmartStockPeripheral) game.serverLevel.getCapability(PeripheralCapability.get(), pos, Direction.DOWN);
    }

    @Test
    void aStockTerminalAnswersFromItsChest() {
        SmartStockPeripheral terminal = peripheral(TERMINAL);

        assertEquals("smart_stock", terminal.getType());
        // Map.equals ignores order, so only the id-to-count pairs matter; an item that is not in
        // the chest counts 0.
        assertEquals(Map.of("minecraft:oak_planks", 12, "minecraft:diamond", 3), terminal.listItems());
        assertEquals(3, terminal.getItemCount("minecraft:diamond"));
        assertEquals(0, terminal.getItemCount("minecraft:emerald"));
        Map<String, Object> sticks = terminal.listCraftables().getFirst();
        assertEquals(List.of("Stick", "minecraft:stick", "test:sticks", 6), List.of(sticks.get("name"), sticks.get("item"),
                sticks.get("recipe"), sticks.get("count")));
        // A lone terminal lists a single link, its own position 1,64,0.
        assertEquals(List.of("1,64,0"), terminal.listLinks());
        assertEquals(1, terminal.getLinkCount());
    }

    @Test
    void aWirelessPanelAnswersFromItsLinkedTerminals() {
        game.serverLevel.setBlockAndUpdate(WEST_TERMINAL, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
        // The west terminal at -1,64,0 also has a chest of its own at -2,64,0 holding 5 diamonds.
        chest(WEST_TERMINAL.west(), new ItemStack(Items.DIAMOND, 5));
        game.serverLevel.setBlockAndUpdate(ORIGIN, ModBlocks.WIRELESS_TERMINAL.get().defaultBlockState());
        game.serverLevel.setBlockAndUpdate(ORIGIN.east(), ModBlocks.WIRELESS_TERMINAL.get().defaultBlockState());
        // Rebuilds the multiblock around the east block so the two wireless blocks form one panel
        // before any linking.
        WirelessMultiblock.rebuildAround(game.serverLevel, ORIGIN.east());
        game.give(new ItemStack(ModItems.LINKING_TOOL.get()));
        // With the linking tool, ORIGIN is clicked first, then each terminal; listLinks reports
        // the terminals in this click order.
        for (BlockPos clicked : List.of(ORIGIN, TERMINAL, WEST_TERMINAL)) {
            game.rightClick(clicked, Direction.UP);
        }
        // The peripheral is read from the east block, although ORIGIN is the block that was
        // clicked.
        SmartStockPeripheral panel = peripheral(ORIGIN.east());

        assertEquals(List.of("1,64,0", "-1,64,0"), panel.listLinks());
        assertEquals(2, panel.getLinkCount());
        // The shared chest's 12 planks and 3 diamonds count once even though both terminals read
        // it; the west chest adds 5 diamonds, giving 8.
        assertEquals(Map.of("minecraft:oak_planks", 12, "minecraft:diamond", 8), panel.listItems());
        Map<String, Object> sticks = panel.listCraftables().getFirst();
        // Each craftable entry names the terminal that can craft it by its position string.
        assertEquals(List.of("minecraft:stick", "1,64,0"), List.of(sticks.get("item"), sticks.get("source")));

        game.serverLevel.setBlockAndUpdate(WEST_TERMINAL, Blocks.STONE.defaultBlockState());
        // With the west terminal turned to stone, the diamond count falls back to the shared
        // chest's 3.
        assertEquals(3, panel.getItemCount("minecraft:diamond"));
    }
}
