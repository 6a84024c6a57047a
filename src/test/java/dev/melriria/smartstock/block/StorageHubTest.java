/*
 * Drives the storage hub in a running game. A hub stands at the origin with chests three blocks
 * east and west, and the player stands north of it. Most tests link both chests with the linking
 * tool first. They then let ticks run or use the hub screen, and count each item in each chest and
 * in the hub's buffer. The screen helpers render a frame before reading or clicking, because
 * button labels reflect the state read in the previous frame.
 */
package dev.melriria.smartstock.block;

import static dev.melriria.smartstock.ScreenDriver.click;
import static dev.melriria.smartstock.ScreenDriver.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;
import dev.melriria.smartstock.item.ModItems;
import dev.melriria.smartstock.menu.StorageHubScreen;
import java.util.List;
import net.minecraft.client.StandInGame;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StorageHubTest {
    private static final BlockPos HUB = new BlockPos(0, 64, 0);
    private static final BlockPos A = new BlockPos(3, 64, 0);
    private static final BlockPos B = new BlockPos(-3, 64, 0);

    private StandInGame game;
    private ItemStackHandler a;
    private ItemStackHandler b;
    private ItemStackHandler buffer;

    @BeforeEach
    void buildWorld() {
        game = StandInGame.start();
        game.serverLevel.setBlockAndUpdate(HUB, ModBlocks.STORAGE_HUB.get().defaultBlockState());
        // The hub's own inventory, whose slots the hub screen also exposes as its first menu
        // slots.
        buffer = ((StorageHubBlockEntity) game.serverLevel.getBlockEntity(HUB)).getInventory();
        a = chest(A);
        b = chest(B);
        // Yaw 0 faces south, toward the hub's north face, which every click on the hub uses.
        game.movePlayer(0.5, 64, -2.5, 0);
    }

    private ItemStackHandler chest(BlockPos pos) {
        game.serverLevel.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        return ((ChestBlockEntity) game.serverLevel.getBlockEntity(pos)).getItems();
    }

    /** Links both chests with the linking tool, then puts the tool away. */
    private void link() {
        game.give(new ItemStack(ModItems.LINKING_TOOL.get()));
        // Clicking the hub with the tool selects it. Clicks on each chest while sneaking link it
        // to the hub.
        game.rightClick(HUB, Direction.NORTH);
        game.setSneaking(true);
        game.rightClick(A, Direction.UP);
        game.rightClick(B, Direction.UP);
        game.setSneaking(false);
        // The tool is removed and the client synced so that later right-clicks on the hub open its
        // screen instead of using the tool.
        game.serverPlayer.getInventory().setItem(0, ItemStack.EMPTY);
        game.minecraft.gameMode.syncFromServer();
    }

    private StorageHubScreen open() {
        game.rightClick(HUB, Direction.NORTH);
        // One tick for the server's menu reply to reach the client.
        game.tick(1);
        return assertInstanceOf(StorageHubScreen.class, game.minecraft.screen);
    }

    private static void press(StorageHubScreen screen, String label) {
        // A first render brings the button labels up to date, so click finds the label that
        // matches the current state.
        texts(screen);
        click(screen, label);
    }

    /** The texts of the second frame, whose button labels follow the state the first one read. */
    private static List<String> shown(StorageHubScreen screen) {
        texts(screen);
        return texts(screen);
    }

    /** Clicks the middle of the menu slot on the 176x214 panel, with Shift held when asked. */
    private static void clickSlot(StorageHubScreen screen, int index, boolean shift) {
        Slot slot = screen.getMenu().slots.get(index);
        Screen.shiftDown = shift;
        try {
            // The screen centres its 176×214 panel, and + 8 is the middle of a 16-pixel slot.
            screen.mouseClicked((screen.width - 176) / 2 + slot.x + 8, (screen.height - 214) / 2 + slot.y + 8, 0);
        } finally {
            // Shift is reset even if the click throws, so it cannot leak into later clicks.
            Screen.shiftDown = false;
        }
    }

    private static int count(ItemStackHandler handler, Item item) {
        int total = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // Sums matching stacks over every slot, so items spread across several slots count
            // together.
            total += handler.getStackInSlot(slot).is(item) ? handler.getStackInSlot(slot).getCount() : 0;
        }
        return total;
    }

    @Test
    void consolidatesEachItemIntoOneLinkedChestWithoutLosingAny() {
        a.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 20));
        a.setStackInSlot(1, new ItemStack(Items.DIAMOND, 5));
        b.setStackInSlot(4, new ItemStack(Items.COBBLESTONE, 20));
        b.setStackInSlot(5, new ItemStack(Items.COBBLESTONE, 64));
        b.setStackInSlot(6, new ItemStack(Items.DIAMOND, 7));
        a.setStackInSlot(2, new ItemStack(Items.EMERALD, 3));
        b.setStackInSlot(7, new ItemStack(Items.EMERALD, 3));
        // b holds more of each item, 84 cobblestone against 20 and 7 diamonds against 5. After ten
        // ticks everything gathers there: 104 cobblestone and 12 diamonds.
        link();
        game.tick(10);

        assertEquals(List.of(0, 104), List.of(count(a, Items.COBBLESTONE), count(b, Items.COBBLESTONE)));
        assertEquals(List.of(0, 12), List.of(count(a, Items.DIAMOND), count(b, Items.DIAMOND)));
        // Equal counts stay put, so a drained vault never pulls items back.
        assertEquals(List.of(3, 3), List.of(count(a, Items.EMERALD), count(b, Items.EMERALD)));
        // Nothing is left in the hub's buffer once the items have moved.
        assertEquals(0, count(buffer, Items.COBBLESTONE) + count(buffer, Items.DIAMOND));
    }

    @Test
    void buttonsToggleItAndAutoAndOffNothingMoves() {
        link();
        StorageHubScreen screen = open();
        // Two chests linked out of a limit of 16, and no cycle has run yet.
        assertTrue(shown(screen).containsAll(List.of("Storage Hub", "Buffer", "Linked sources: 2/16", "Idle")));
        a.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 10));
        b.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 30));

        // Labels show the current state, so pressing "On" switches the hub off, and 20 ticks move
        // none of a's 10 cobblestone.
        press(screen, "On");
        game.tick(20);
        assertEquals(10, count(a, Items.COBBLESTONE));
        // Switching it back on and turning Auto off still moves nothing.
        press(screen, "Off");
        press(screen, "Auto: On");
        game.tick(20);
        assertEquals(10, count(a, Items.COBBLESTONE));
        assertTrue(shown(screen).containsAll(List.of("On", "Auto: Off")));
        // With Auto back on, a's 10 cobblestone join b's 30 within ten ticks, and the status line
        // reports the 10.
        press(screen, "Auto: Off");
        game.tick(10);
        assertEquals(List.of(0, 40), List.of(count(a, Items.COBBLESTONE), count(b, Items.COBBLESTONE)));
        assertTrue(shown(screen).contains("Last cycle moved 10 items"));
    }

    @Test
    void bufferSlotsTakeAndGiveByClickAndShiftClick() {
        game.give(new ItemStack(Items.DIAMOND, 7));
        game.give(new ItemStack(Items.COBBLESTONE, 12));
        StorageHubScreen screen = open();
        // The menu index of hotbar slot 0: it follows nine slots and the 27 main-inventory slots.
        int hotbar = 9 + 27;

        // The diamonds (in hotbar slot 0) are picked up and placed in buffer slot 2.
        clickSlot(screen, hotbar, false);
        clickSlot(screen, 2, false);
        assertEquals(7, buffer.getStackInSlot(2).getCount());
        // Shift-clicking the cobblestone (in hotbar slot 1) sends all 12 into the buffer, which
        // leaves the player's inventory empty.
        clickSlot(screen, hotbar + 1, true);
        assertEquals(12, count(buffer, Items.COBBLESTONE));
        assertTrue(game.serverPlayer.getInventory().items.stream().allMatch(ItemStack::isEmpty));

        // Shift-clicking buffer slot 2 moves the diamonds back to the player, where they end up in
        // hotbar slot 8.
        clickSlot(screen, 2, true);
        assertTrue(game.player.getInventory().getItem(8).is(Items.DIAMOND));
        // The cobblestone went into buffer slot 0. It is picked up from there and placed in hotbar
        // slot 5.
        clickSlot(screen, 0, false);
        clickSlot(screen, hotbar + 5, false);
        assertEquals(12, game.serverPlayer.getInventory().getItem(5).getCount());
        assertTrue(buffer.getStackInSlot(0).isEmpty() && buffer.getStackInSlot(2).isEmpty());
    }
}
