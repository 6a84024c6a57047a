/*
 * Tests that a stock terminal reads and changes an AE2 grid's storage through the ME bridge placed
 * between them. Each test starts from a fresh world built in buildWorld: a grid host holding 100
 * diamonds and 20 iron ingots, then the bridge and the terminal in a row, with the player standing
 * east of the terminal. The tests drive the game with clicks, ticks and payloads sent to the
 * server. They then check the grid through stored, which reads the storage service directly, and
 * check the player's or a chest's inventory.
 */
package dev.melriria.smartstock.compat;

import static dev.melriria.smartstock.ScreenDriver.click;
import static dev.melriria.smartstock.ScreenDriver.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.block.grid.GridHostBlock;
import dev.melriria.smartstock.block.ModBlocks;
import dev.melriria.smartstock.compat.ae2.Ae2Blocks;
import dev.melriria.smartstock.item.ModItems;
import dev.melriria.smartstock.menu.StockTerminalScreen;
import dev.melriria.smartstock.network.ModNetworking;
import java.util.List;
import net.minecraft.client.StandInGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 17: a grid, the ME bridge east of it and a stock terminal east of the bridge. */
class Ae2BridgeTest {
    private static final BlockPos GRID = new BlockPos(0, 64, 0);
    /**
     * The three blocks sit in a row along x: the grid at x 0, the bridge at x 1 and the terminal
     * at x 2.
     */
    private static final BlockPos BRIDGE = GRID.east();
    private static final BlockPos TERMINAL = BRIDGE.east();

    private StandInGame game;
    /**
     * The grid's own inventory, kept so the tests can insert, extract and count items without
     * going through the bridge.
     */
    private MEStorage storage;

    @BeforeEach
    void buildWorld() {
        game = StandInGame.start("ae2");
        game.serverLevel.setBlockAndUpdate(GRID, GridHostBlock.INSTANCE.defaultBlockState());
        // The node is reached from its UP side; its grid's storage service gives the network
        // inventory that the bridge sits on.
        storage = ((IInWorldGridNodeHost) game.serverLevel.getBlockEntity(GRID)).getGridNode(Direction.UP)
                .getGrid().getStorageService().getInventory();
        // Actionable.MODULATE commits the insert instead of simulating it; these two stacks are
        // what the first test expects the withdraw list to show.
        storage.insert(AEItemKey.of(new ItemStack(Items.DIAMOND)), 100, Actionable.MODULATE, IActionSource.empty());
        storage.insert(AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 20, Actionable.MODULATE, IActionSource.empty());
        game.serverLevel.setBlockAndUpdate(BRIDGE, Ae2Blocks.ME_BRIDGE.get().defaultBlockState());
        game.serverLevel.setBlockAndUpdate(TERMINAL, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
        // Puts the player at x 4.5, two blocks east of the terminal, with yaw 90, which faces west
        // toward it so the right-clicks land on it.
        game.movePlayer(4.5, 64, 0.5, 90);
    }

    /**
     * Opens the terminal from its east face and waits one tick for the screen. It then switches to
     * the Withdraw tab and returns every text drawn; assertInstanceOf fails the test if no
     * terminal screen opened.
     */
    private List<String> withdrawList() {
        game.rightClick(TERMINAL, Direction.EAST);
        game.tick(1);
        StockTerminalScreen screen = assertInstanceOf(StockTerminalScreen.class, game.minecraft.screen);
        click(screen, "Withdraw");
        return texts(screen);
    }

    /**
     * Snapshots all available stacks into a fresh KeyCounter and reads one key from it, so an item
     * the grid lacks counts as 0.
     */
    private long stored(Item item) {
        KeyCounter counter = new KeyCounter();
        storage.getAvailableStacks(counter);
        return counter.get(AEItemKey.of(new ItemStack(item)));
    }

    @Test
    void theTerminalListsTheGridsItemsAndWithdrawsFromIt() {
        // One tick first so the bridge connects to the grid; the last test shows it reports no
        // connection before its first tick.
        game.tick(1);
        List<String> listed = withdrawList();
        // Names and counts are separate text entries, so the iron count appears as its own "/20"
        // string; on failure the message shows everything listed.
        assertTrue(listed.containsAll(List.of("Diamond", "Iron Ingot", "/20")), listed.toString());

        // Sends the order the client would send, by item id and amount: 70 of the 100 diamonds
        // leave the grid, leaving 30.
        PacketDistributor.sendToServer(new ModNetworking.OrderWithdrawPayload(TERMINAL,
                BuiltInRegistries.ITEM.getKey(Items.DIAMOND), 70));
        assertEquals(30, stored(Items.DIAMOND));
        // 70 diamonds exceed one 64-item stack, so they fill more than one slot and the count is
        // summed over the whole inventory.
        assertEquals(70, game.player.getInventory().items.stream().filter(s -> s.is(Items.DIAMOND)).mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void anEmptyGridTakesADepositAndAHubLinkedToTheBridgeMovesOnlyTheItemItConsolidates() {
        // Empties both starting items, so the grid holds nothing before the deposit.
        storage.extract(AEItemKey.of(new ItemStack(Items.DIAMOND)), 100, Actionable.MODULATE, IActionSource.empty());
        storage.extract(AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 20, Actionable.MODULATE, IActionSource.empty());
        game.tick(1);
        game.give(new ItemStack(Items.GOLD_INGOT, 12));
        // Deposits all 12 gold ingots the player was given; the grid must then hold exactly those
        // 12.
        PacketDistributor.sendToServer(new ModNetworking.OrderDepositPayload(TERMINAL,
                BuiltInRegistries.ITEM.getKey(Items.GOLD_INGOT), 12));
        assertEquals(12, stored(Items.GOLD_INGOT));

        // Diamonds come after gold in the grid's slots, so they take its slot once it is empty.
        storage.insert(AEItemKey.of(new ItemStack(Items.DIAMOND)), 100, Actionable.MODULATE, IActionSource.empty());
        // The hub goes three blocks south of the bridge, and the chest two blocks east of the hub.
        BlockPos hub = BRIDGE.offset(0, 0, 3);
        BlockPos chestPos = hub.offset(2, 0, 0);
        game.serverLevel.setBlockAndUpdate(hub, ModBlocks.STORAGE_HUB.get().defaultBlockState());
        game.serverLevel.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ItemStackHandler chest = ((ChestBlockEntity) game.serverLevel.getBlockEntity(chestPos)).getItems();
        // 40 gold in the chest's first slot; if the hub pulls the grid's 12 gold in, that slot
        // reaches 52.
        chest.setStackInSlot(0, new ItemStack(Items.GOLD_INGOT, 40));
        game.give(new ItemStack(ModItems.LINKING_TOOL.get()));
        // With the linking tool the clicks go hub, bridge, then the chest while sneaking; sneaking
        // is turned off afterwards so later clicks are plain ones.
        game.rightClick(hub, Direction.UP);
        game.rightClick(BRIDGE, Direction.UP);
        game.setSneaking(true);
        game.rightClick(chestPos, Direction.UP);
        game.setSneaking(false);
        // Ten ticks give the hub time to move the gold.
        game.tick(10);

        // 40 + 12 = 52 in one slot, and slot 1 stays empty, so no diamonds were pulled into the
        // chest.
        assertEquals(52, chest.getStackInSlot(0).getCount());
        assertTrue(chest.getStackInSlot(1).isEmpty());
        // The grid keeps 0 gold and all 100 diamonds, so only the consolidated item moved.
        assertEquals(List.of(0L, 100L), List.of(stored(Items.GOLD_INGOT), stored(Items.DIAMOND)));
    }

    @Test
    void theBridgeConnectsOnItsTickAndLetsGoOfAGridThatIsGone() {
        // The first click comes before any tick and the second comes after one; the server
        // player's messages record both replies in order.
        game.rightClick(BRIDGE, Direction.UP);
        game.tick(1);
        game.rightClick(BRIDGE, Direction.UP);
        assertEquals(List.of("Not connected to an ME network", "Connected to an ME network"),
                game.serverPlayer.messages.stream().map(m -> m.getString()).toList());

        // Replacing the grid host with stone removes the grid; after 20 ticks the withdraw list
        // must no longer show diamonds.
        game.serverLevel.setBlockAndUpdate(GRID, Blocks.STONE.defaultBlockState());
        game.tick(20);
        assertFalse(withdrawList().contains("Diamond"));
    }
}
