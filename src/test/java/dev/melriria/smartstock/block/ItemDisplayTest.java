/*
 * Plays the item display block as a player in a running client and server game. Each test starts
 * from a chest holding 3 diamonds and 12 oak planks, a stock terminal three blocks east, and a
 * player who holds eight displays and five diamonds and faces the chest's south face. Tests place
 * displays, click their faces or open their screen, then read the text lines the world renders,
 * the server's block entities and the open menu or screen. The helpers turn a point on a block
 * face, a menu slot or a drawn string into the click the game expects.
 */
package dev.melriria.smartstock.block;

import static dev.melriria.smartstock.ScreenDriver.click;
import static dev.melriria.smartstock.ScreenDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;
import dev.melriria.smartstock.menu.ItemDisplayMenu;
import dev.melriria.smartstock.menu.ItemDisplayScreen;
import dev.melriria.smartstock.menu.StockTerminalMenu;
import dev.melriria.smartstock.network.ModNetworking;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.StandInGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItemDisplayTest {
    /**
     * GLFW key codes passed to keyPressed: Ctrl+A selects all of the focused box, then Backspace
     * empties it.
     */
    private static final int GLFW_KEY_A = 65;
    private static final int GLFW_KEY_BACKSPACE = 259;
    private static final BlockPos CHEST = new BlockPos(0, 64, 0);
    /** Where a display placed on the chest's south face lands, facing south toward the player. */
    private static final BlockPos DISPLAY = CHEST.south();
    private static final BlockPos TERMINAL = new BlockPos(3, 64, 0);

    private StandInGame game;
    private ItemStackHandler chest;

    @BeforeEach
    void buildWorld() {
        // A fresh game for each test, so no placed block or changed setting carries over.
        game = StandInGame.start();
        chest = chestAt(CHEST);
        // These two stacks are what every listing below shows as "Diamond × 3" and "Oak Planks ×
        // 12".
        chest.setStackInSlot(0, new ItemStack(Items.DIAMOND, 3));
        chest.setStackInSlot(1, new ItemStack(Items.OAK_PLANKS, 12));
        game.serverLevel.setBlockAndUpdate(TERMINAL, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
        // Yaw 180 faces north, so the player looks at the chest's south face from four blocks
        // away.
        game.movePlayer(0.5, 64, 4.5, 180);
        // The displays land in hotbar slot 0 and the diamonds in slot 1, which later assertions
        // count.
        game.give(new ItemStack(ModBlocks.ITEM_DISPLAY_ITEM.get(), 8));
        game.give(new ItemStack(Items.DIAMOND, 5));
    }

    private ItemStackHandler chestAt(BlockPos pos) {
        game.serverLevel.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        // The chest's handler is written to directly, so tests set stock without going through a
        // menu.
        return ((ChestBlockEntity) game.serverLevel.getBlockEntity(pos)).getItems();
    }

    private List<String> drawn() {
        // The strings in the order the frame drew them, so tests can compare positions in the
        // list.
        return game.render().texts();
    }

    /** Right-clicks a south-facing display with an empty hand at (u, v) of its block: u along world X, v up from its bottom. */
    private void clickPanel(BlockPos display, double u, double v) {
        // Slot 8 stays empty because give filled only slots 0 and 1. The sync lets the client see
        // the selection change before it sends the click.
        game.serverPlayer.getInventory().selected = 8;
        game.minecraft.gameMode.syncFromServer();
        // The display block's south face lies in the plane z + 1, so the hit point is offset from
        // the block's corner by u along X and v up.
        game.rightClick(new BlockHitResult(new Vec3(display.getX() + u, display.getY() + v, display.getZ() + 1), Direction.SOUTH, display, false));
    }

    private ItemDisplayScreen openGui(BlockPos display) {
        clickPanel(display, 0.5, 0.5);
        // One tick lets the server's reply that opens the menu reach the client, which then sets
        // the screen.
        game.tick(1);
        return assertInstanceOf(ItemDisplayScreen.class, game.minecraft.screen);
    }

    /** Clicks the middle of the slot, placed where the screen draws its items. */
    private static void clickSlot(Screen screen, Slot slot) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        // The first drawn item gives the offset between screen pixels and slot coordinates. Adding
        // the slot's position plus 8 then lands in the middle of its 16-pixel square.
        GuiGraphics.DrawnItem item = graphics.items().getFirst();
        screen.mouseClicked(item.screenX() - item.x() + slot.x + 8, item.screenY() - item.y() + slot.y + 8, 0);
    }

    /** Clicks the last string the screen drew that reads text, where it was drawn. */
    private static void clickText(Screen screen, String text) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        // reduce keeps the last match when the label is drawn more than once, and orElseThrow
        // fails the test if it is not drawn at all.
        GuiGraphics.DrawnText drawn = graphics.texts().stream().filter(t -> t.text().equals(text)).reduce((a, b) -> b).orElseThrow();
        // One pixel in from the string's corner, so the click falls inside its box and not on its
        // edge.
        screen.mouseClicked(drawn.screenX() + 1, drawn.screenY() + 1, 0);
    }

    /**
     * Placing uses one display from the stack of eight. The list then shows the title, one line
     * per stack, both arrows and the page counter.
     */
    @Test
    void placedOnAChestItListsTheChestsItemsEachTickPeriod() {
        game.rightClick(CHEST, Direction.SOUTH);
        assertEquals(Direction.SOUTH, game.clientLevel.getBlockState(DISPLAY).getValue(ItemDisplayBlock.FACING));
        assertEquals(7, game.player.getInventory().items.get(0).getCount());
        game.tick(1);
        assertEquals(List.of("Stock", "Diamond × 3", "Oak Planks × 12", "◀", "▶", "1 / 1"), drawn());

        chest.setStackInSlot(2, new ItemStack(Items.EMERALD, 2));
        // An emerald stack added after the first scan stays hidden for SCAN_INTERVAL − 1 ticks and
        // shows on the tick that completes the interval.
        game.tick(ItemDisplayBlockEntity.SCAN_INTERVAL - 1);
        assertFalse(drawn().contains("Emerald × 2"));
        game.tick(1);
        assertTrue(drawn().contains("Emerald × 2"));
    }

    /**
     * A right-click on a stock terminal with a display in hand must place the display on both
     * server and client, with no terminal menu or screen opened.
     */
    @Test
    void onATerminalItPlacesInsteadOfOpeningTheTerminal() {
        game.rightClick(TERMINAL, Direction.SOUTH);

        assertTrue(game.serverLevel.getBlockState(TERMINAL.south()).is(ModBlocks.ITEM_DISPLAY.get()));
        assertTrue(game.clientLevel.getBlockState(TERMINAL.south()).is(ModBlocks.ITEM_DISPLAY.get()));
        assertFalse(game.serverPlayer.containerMenu instanceof StockTerminalMenu);
        assertNull(game.minecraft.screen);
    }

    @Test
    void sameFacingNeighboursFormOneWallAndASneakPlacedOneStaysAlone() {
        // Chests at CHEST.east() and two blocks east give the two later displays something to hang
        // on, and the middle one adds 4 gold ingots.
        chestAt(CHEST.east()).setStackInSlot(0, new ItemStack(Items.GOLD_INGOT, 4));
        chestAt(CHEST.offset(2, 0, 0));
        game.rightClick(CHEST, Direction.SOUTH);
        // The sneaking placement two blocks east happens before the middle one, so the middle
        // display has a same-facing neighbour on each side when it is placed.
        game.setSneaking(true);
        game.rightClick(CHEST.offset(2, 0, 0), Direction.SOUTH);
        game.setSneaking(false);
        game.rightClick(CHEST.east(), Direction.SOUTH);
        game.tick(1);

        ItemDisplayBlockEntity middle = (ItemDisplayBlockEntity) game.serverLevel.getBlockEntity(DISPLAY.east());
        assertEquals(DISPLAY, middle.getOriginEntity().getBlockPos());
        // The middle display joins the one at DISPLAY, which stays the origin, making a wall two
        // blocks wide. The sneak-placed one is left out.
        assertEquals(2, middle.getMultiblockWidth());
        assertTrue(((ItemDisplayBlockEntity) game.serverLevel.getBlockEntity(DISPLAY.offset(2, 0, 0))).isStandalone());
        List<String> texts = drawn();
        // One "Stock" title for the wall and one for the standalone display.
        assertEquals(2, Collections.frequency(texts, "Stock"), texts.toString());
        // The wall's single list holds the items of both chests behind it.
        assertEquals(List.of("Stock", "Diamond × 3", "Gold Ingot × 4", "Oak Planks × 12"), texts.subList(0, 4));
        // The wall's right arrow is drawn over its second block, where a click on it turns the page.
        float rightArrowX = game.render().drawnTexts().stream().filter(t -> t.text().equals("▶")).findFirst().orElseThrow().position().x();
        // Adding half a block and requiring more than 1.5 means the arrow's x is past 1.0, beyond
        // the first block.
        assertTrue(rightArrowX + 0.5F > 1.5F, "right arrow at x " + rightArrowX);
    }

    @Test
    void aGhostFilterSetInTheGuiLimitsTheList() {
        game.rightClick(CHEST, Direction.SOUTH);
        ItemDisplayScreen screen = openGui(DISPLAY);
        // The hotbar is the menu's last nine slots, so size − 8 is hotbar slot 1, where the five
        // diamonds sit.
        Slot heldDiamonds = screen.getMenu().slots.get(screen.getMenu().slots.size() - 8);
        clickSlot(screen, heldDiamonds);
        // The diamonds are picked up and clicked onto the menu's first slot, which sets the
        // filter, then put back.
        clickSlot(screen, screen.getMenu().slots.getFirst());
        clickSlot(screen, heldDiamonds);
        // A double-click gathering the diamonds onto the carried stack leaves the diamond filter set.
        clickSlot(screen, heldDiamonds);
        game.minecraft.gameMode.handleInventoryMouseClick(screen.getMenu().containerId, heldDiamonds.index, 0, ClickType.PICKUP_ALL, game.player);
        clickSlot(screen, heldDiamonds);
        game.tick(1);

        // All five diamonds are back in hotbar slot 1, so setting the filter held none of them.
        assertEquals(5, game.player.getInventory().items.get(1).getCount());
        // Only the diamond line remains after filtering.
        assertEquals(List.of("Stock", "Diamond × 3", "◀", "▶", "1 / 1"), drawn());
    }

    @Test
    void clickingTheRightArrowZoneOfALongListTurnsThePage() {
        // Nine more stacks make eleven in all, which the display splits into three pages, with
        // "Emerald × 5" on the first.
        Item[] kinds = {Items.STICK, Items.COBBLESTONE, Items.IRON_INGOT, Items.GOLD_INGOT, Items.EMERALD, Items.COPPER_INGOT,
                Items.REDSTONE, Items.WHEAT, Items.BUCKET};
        for (int i = 0; i < kinds.length; i++) {
            chest.setStackInSlot(2 + i, new ItemStack(kinds[i], 1 + i));
        }
        game.rightClick(CHEST, Direction.SOUTH);
        game.tick(1);
        assertTrue(drawn().containsAll(List.of("Emerald × 5", "1 / 3")));

        // Near the bottom right corner of the block is the right arrow's zone. The click turns the
        // page without opening the screen.
        clickPanel(DISPLAY, 0.9, 0.05);
        assertNull(game.minecraft.screen);
        List<String> texts = drawn();
        assertTrue(texts.containsAll(List.of("Gold Ingot × 4", "2 / 3")), texts.toString());
        assertFalse(texts.contains("Emerald × 5"));
        // The matching zone at the bottom left turns back to page one.
        clickPanel(DISPLAY, 0.1, 0.05);
        assertTrue(drawn().contains("1 / 3"));
    }

    @Test
    void theGuisTitleAndFormatChangeWhatTheDisplayDraws() {
        game.rightClick(CHEST, Direction.SOUTH);
        ItemDisplayScreen screen = openGui(DISPLAY);
        // The first edit box is the title and the second the item line format. The typed " left"
        // is appended to the text already in the format box.
        List<EditBox> boxes = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        type(screen, boxes.get(0), "Vault");
        type(screen, boxes.get(1), " left");
        game.tick(1);

        assertEquals(List.of("Vault", "Diamond × 3 left", "Oak Planks × 12 left"), drawn().subList(0, 3));

        // Emptying the format box writes the default back into it, and the display takes it too.
        Screen.controlDown = true;
        screen.keyPressed(GLFW_KEY_A, 0, 0);
        Screen.controlDown = false;
        // The format box was the last one typed into, so it keeps focus and is the box that gets
        // emptied.
        screen.keyPressed(GLFW_KEY_BACKSPACE, 0, 0);
        game.tick(1);
        // The emptied box now holds a value again, and the server's block entity uses the same
        // format.
        assertEquals(boxes.get(1).getValue(), ((ItemDisplayBlockEntity) game.serverLevel.getBlockEntity(DISPLAY)).getItemLineFormat());
        assertEquals("Diamond × 3", drawn().get(1));
    }

    @Test
    void theStorageSideSettingReadsStorageAlongThatSide() {
        // A chest four blocks above the display, out of reach of the default storage side setting.
        chestAt(DISPLAY.offset(0, 4, 0)).setStackInSlot(0, new ItemStack(Items.GOLD_INGOT, 7));
        game.rightClick(CHEST, Direction.SOUTH);
        ItemDisplayScreen screen = openGui(DISPLAY);
        assertFalse(drawn().contains("Gold Ingot × 7"));
        // The side setting is changed by clicking its "S" label and then the "T" shown after it.
        // With that setting the display reads the chest above.
        clickText(screen, "S");
        clickText(screen, "T");
        game.tick(1);

        // Only the gold from the upper chest is listed, not the diamonds and planks behind the
        // display.
        assertEquals(List.of("Stock", "Gold Ingot × 7", "◀"), drawn().subList(0, 3));
    }

    @Test
    void theHostButtonOpensTheGuiOfTheBlockTheDisplayHangsOnAndNoOtherBlocks() {
        game.rightClick(CHEST, Direction.SOUTH);
        ItemDisplayScreen screen = openGui(DISPLAY);

        // A request naming the display and the terminal, which the display does not hang on,
        // leaves the display's menu and screen open.
        PacketDistributor.sendToServer(new ModNetworking.OpenDisplayHostPayload(DISPLAY, TERMINAL));
        assertInstanceOf(ItemDisplayMenu.class, game.serverPlayer.containerMenu);
        assertInstanceOf(ItemDisplayScreen.class, game.minecraft.screen);

        // The "Chest" button opens the block the display hangs on, and the chest's first slot
        // holds its 3 diamonds.
        click(screen, "Chest");
        assertInstanceOf(ChestMenu.class, game.serverPlayer.containerMenu);
        ContainerScreen chestScreen = assertInstanceOf(ContainerScreen.class, game.minecraft.screen);
        assertEquals(3, chestScreen.getMenu().slots.getFirst().getItem().getCount());
    }
}
