/*
 * Plays the wireless terminal as a player. Wireless terminals are placed on a stone wall and
 * joined into panels, and the linking tool links them to stock terminals whose chests sit just
 * east of them. The player then opens the panel to list and withdraw items through those links.
 * Helpers select a hotbar slot and sync before each right-click, because the client acts on what
 * it holds. Tests check multiblock forming and splitting on both sides, range and link-limit
 * rules, upgrade slots that change the range, and the quads and lines the renderers draw.
 */
package dev.melriria.smartstock.block;

import static dev.melriria.smartstock.ScreenDriver.buttons;
import static dev.melriria.smartstock.ScreenDriver.click;
import static dev.melriria.smartstock.ScreenDriver.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;
import dev.melriria.smartstock.item.LinkingToolItem;
import dev.melriria.smartstock.item.ModItems;
import dev.melriria.smartstock.menu.WirelessTerminalScreen;
import dev.melriria.smartstock.menu.WirelessUpgradeMenu;
import dev.melriria.smartstock.menu.WirelessUpgradeScreen;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.StandInGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 6-9 and the wireless part of job 22, played as a player: a wall of stone at z = 0, the
 * panel placed on its north face (so facing north, origin at ORIGIN), stock terminals around.
 */
class WirelessTerminalTest {
    private static final BlockPos ORIGIN = new BlockPos(0, 64, -1);
    /**
     * The panel's second cell, east of the origin.
     */
    private static final BlockPos SECOND = ORIGIN.east();
    /** Within the base range of 8 and of the player; its chest holds diamonds and planks. */
    private static final BlockPos NEAR = new BlockPos(4, 64, -3);
    /** 9 blocks east of the origin: past the base range, within a copper upgrade's 16. */
    private static final BlockPos OUT = new BlockPos(9, 64, -1);
    /** 16 blocks east of the origin and 20 from the player at FAR_VIEW; its chest holds emeralds. */
    private static final BlockPos FAR = new BlockPos(16, 64, -4);
    /**
     * A standpoint far enough from FAR that reaching its chest has to go through the link.
     */
    private static final Vec3 FAR_VIEW = new Vec3(-3.5, 64, -4.5);

    /** Hotbar slots: the linking tool, and the hand that places and opens; the upgrade and a diamond lie after it. */
    private static final int TOOL = 0;
    /**
     * HAND + 1 and HAND + 2 are slots 9 and 10, the first main-inventory slots, which hold the
     * upgrade and the diamond.
     */
    private static final int HAND = 8;

    private StandInGame game;
    private ItemStackHandler nearChest;
    private ItemStackHandler farChest;

    @BeforeEach
    void buildWorld() {
        game = StandInGame.start();
        // A recipe turning two oak planks into four sticks, so the panel has something to list as
        // craftable from the linked stock.
        game.recipes.addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "sticks"), new ShapelessRecipe(
                new ItemStack(Items.STICK, 4), List.of(Ingredient.of(Items.OAK_PLANKS), Ingredient.of(Items.OAK_PLANKS)))));
        // A stone wall from x = 0 to 3 along z = 0. The panel goes on its north face, at z = −1.
        for (int x = 0; x < 4; x++) {
            game.serverLevel.setBlockAndUpdate(new BlockPos(x, 64, 0), Blocks.STONE.defaultBlockState());
        }
        // Stone under (3, 64, −1), whose top face takes a terminal beside the wall's east end.
        game.serverLevel.setBlockAndUpdate(new BlockPos(3, 63, -1), Blocks.STONE.defaultBlockState());
        nearChest = stockTerminal(NEAR, new ItemStack(Items.DIAMOND, 3), new ItemStack(Items.OAK_PLANKS, 12));
        farChest = stockTerminal(FAR, new ItemStack(Items.EMERALD, 5));
        // OUT has no chest, since it is only used to test range.
        game.serverLevel.setBlockAndUpdate(OUT, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
        game.movePlayer(1.0, 64, -4.5, 0);
        game.serverPlayer.getInventory().setItem(TOOL, new ItemStack(ModItems.LINKING_TOOL.get()));
        game.serverPlayer.getInventory().setItem(HAND + 1, new ItemStack(ModItems.RANGE_UPGRADE_COPPER.get()));
        game.serverPlayer.getInventory().setItem(HAND + 2, new ItemStack(Items.DIAMOND));
    }

    private ItemStackHandler stockTerminal(BlockPos pos, ItemStack... stock) {
        game.serverLevel.setBlockAndUpdate(pos, ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
        // Each stock terminal gets a chest on its east side, filled slot by slot with the given
        // stacks.
        game.serverLevel.setBlockAndUpdate(pos.east(), Blocks.CHEST.defaultBlockState());
        ItemStackHandler chest = ((ChestBlockEntity) game.serverLevel.getBlockEntity(pos.east())).getItems();
        for (int slot = 0; slot < stock.length; slot++) {
            chest.setStackInSlot(slot, stock[slot]);
        }
        return chest;
    }

    private void select(int slot) {
        game.serverPlayer.getInventory().selected = slot;
        game.minecraft.gameMode.syncFromServer();
    }

    /** Places wireless terminals from the hand by right-clicking each block's face. */
    private void place(Direction face, BlockPos... clicked) {
        select(HAND);
        ItemStack terminals = new ItemStack(ModBlocks.WIRELESS_TERMINAL_ITEM.get(), clicked.length);
        // The hand holds exactly one terminal per click, so the check below confirms that each
        // click placed one.
        game.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, terminals);
        for (BlockPos pos : clicked) {
            game.rightClick(pos, face);
        }
        assertTrue(game.serverPlayer.getMainHandItem().isEmpty());
    }

    /** A 2x1 panel on the wall: ORIGIN and SECOND. */
    private void placePanel() {
        // Clicking the north face of the wall blocks at z = 0 places terminals at ORIGIN and
        // SECOND.
        place(Direction.NORTH, ORIGIN.south(), SECOND.south());
    }

    private WirelessTerminalBlockEntity terminal(BlockPos pos) {
        return (WirelessTerminalBlockEntity) game.serverLevel.getBlockEntity(pos);
    }

    /** Uses the linking tool on the block's north face and returns the message it gave. */
    private String useTool(BlockPos pos) {
        select(TOOL);
        game.rightClick(pos, Direction.NORTH);
        return game.serverPlayer.messages.getLast().getString();
    }

    private WirelessTerminalScreen openPanel(BlockPos cell) {
        select(HAND);
        game.rightClick(cell, Direction.NORTH);
        // One tick for the server's menu reply to reach the client.
        game.tick(1);
        return assertInstanceOf(WirelessTerminalScreen.class, game.minecraft.screen);
    }

    private WirelessUpgradeScreen openUpgrades() {
        // Opening the panel from SECOND and not the origin shows that any cell opens the panel's
        // screen.
        click(openPanel(SECOND), "Upgrades");
        assertInstanceOf(WirelessUpgradeMenu.class, game.serverPlayer.containerMenu);
        return assertInstanceOf(WirelessUpgradeScreen.class, game.minecraft.screen);
    }

    /** Clicks the menu slot through the screen, as the mouse does. */
    private static void clickSlot(WirelessUpgradeScreen screen, int index) {
        Slot slot = screen.getMenu().slots.get(index);
        screen.mouseClicked(slotX(slot), slotY(slot), 0);
    }

    /** The middle of the slot on the screen, which centres the 176 by 166 panel. */
    private static int slotX(Slot slot) {
        // GUI_WIDTH and GUI_HEIGHT are the screen size the panel is centred in, and + 8 is the
        // middle of a 16-pixel slot.
        return (Minecraft.GUI_WIDTH - 176) / 2 + slot.x + 8;
    }

    private static int slotY(Slot slot) {
        return (Minecraft.GUI_HEIGHT - 166) / 2 + slot.y + 8;
    }

    private static int slotHolding(WirelessUpgradeScreen screen, Item item) {
        // The first menu slot holding the item. The test fails if none does.
        return IntStream.range(0, screen.getMenu().slots.size())
                .filter(i -> screen.getMenu().slots.get(i).getItem().is(item)).findFirst().orElseThrow();
    }

    /** The first two lines of the tool's tooltip, as the upgrade screen shows it with the mouse over the tool. */
    private List<String> toolTooltip() {
        WirelessUpgradeScreen screen = openUpgrades();
        Slot slot = screen.getMenu().slots.get(slotHolding(screen, ModItems.LINKING_TOOL.get()));
        GuiGraphics graphics = new GuiGraphics();
        // Rendering with the mouse over the tool's slot makes the screen add its tooltip. The
        // screen is closed before returning.
        screen.render(graphics, slotX(slot), slotY(slot), 0.0F);
        screen.onClose();
        // The tool's name and the line describing its selection.
        return graphics.tooltips().getLast().lines().subList(0, 2);
    }

    private static int count(ItemStackHandler chest, Item item) {
        return IntStream.range(0, chest.getSlots()).map(s -> chest.getStackInSlot(s).is(item) ? chest.getStackInSlot(s).getCount() : 0).sum();
    }

    /** What the client's player carries, as its inventory shows after the sync. */
    private int carried(Item item) {
        // Counts the client's copy, so withdrawals are seen only once they have synced.
        return game.player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void sameFacingTerminalsFormOnePanelThatSplitsWhenOneIsBroken() {
        // Three terminals in a row on the wall.
        place(Direction.NORTH, ORIGIN.south(), SECOND.south(), SECOND.east().south());
        // Yaw 90 faces west, so the terminal placed on the stone's top faces east.
        game.movePlayer(1.0, 64, -4.5, 90);
        place(Direction.UP, new BlockPos(3, 63, -1));

        assertEquals(Direction.NORTH, game.serverLevel.getBlockState(SECOND).getValue(WirelessTerminalBlock.FACING));
        for (BlockPos cell : List.of(ORIGIN, SECOND, SECOND.east())) {
            assertEquals(ORIGIN, terminal(cell).getMultiblockOrigin());
            assertEquals(cell.equals(ORIGIN), terminal(cell).isMultiblockOrigin());
            // Every cell resolves to the very same origin entity instance.
            assertSame(terminal(ORIGIN), terminal(cell).getOriginEntity());
        }
        assertEquals(3, terminal(ORIGIN).getMultiWidth());
        assertEquals(1, terminal(ORIGIN).getMultiHeight());
        BlockPos turned = new BlockPos(3, 64, -1);
        // Facing differently from its neighbour at x = 2, the turned terminal stays a panel of its
        // own.
        assertEquals(Direction.EAST, game.serverLevel.getBlockState(turned).getValue(WirelessTerminalBlock.FACING));
        assertTrue(terminal(turned).isMultiblockOrigin());

        // Breaking the middle cell leaves two single cells, each its own origin, width 1.
        game.breakBlock(SECOND);
        assertNull(game.serverLevel.getBlockEntity(SECOND));
        for (BlockPos cell : List.of(ORIGIN, SECOND.east())) {
            assertTrue(terminal(cell).isMultiblockOrigin());
            assertEquals(cell, terminal(cell).getMultiblockOrigin());
            assertEquals(1, terminal(cell).getMultiWidth());
        }
        // The client's copy of the east cell also reports itself as an origin.
        WirelessTerminalBlockEntity client = (WirelessTerminalBlockEntity) game.clientLevel.getBlockEntity(SECOND.east());
        assertTrue(client.isMultiblockOrigin());
    }

    @Test
    void aPanelThatStopsBeingARectangleSplitsOnTheClientToo() {
        placePanel();
        // A terminal placed above ORIGIN turns the 2×1 panel into an L. The client then sees
        // SECOND as a single cell of its own.
        game.serverLevel.setBlockAndUpdate(ORIGIN.south().above(), Blocks.STONE.defaultBlockState());
        place(Direction.NORTH, ORIGIN.south().above());

        WirelessTerminalBlockEntity client = (WirelessTerminalBlockEntity) game.clientLevel.getBlockEntity(SECOND);
        assertEquals(SECOND, client.getMultiblockOrigin());
        assertEquals(1, client.getMultiWidth());
    }

    @Test
    void linkingToolSelectsTheOriginAndTogglesLinksWithinRange() {
        placePanel();
        // Using the tool on any cell selects the panel's origin and reports its coordinates.
        assertEquals("Wireless terminal selected at 0, 64, -1", useTool(SECOND));
        // The selection is stored on the tool stack and read back from the client's copy.
        assertEquals(ORIGIN, LinkingToolItem.getWirelessPos(game.player.getInventory().getItem(TOOL)));
        assertEquals(List.of("Linking Tool", "Wireless terminal: 0, 64, -1"), toolTooltip());

        // NEAR is four blocks east and two north of the origin, inside the range of 8. The count
        // is out of 16 links.
        assertEquals("Linked terminal at 4, 64, -3 (1/16)", useTool(NEAR));
        assertEquals(List.of(NEAR), terminal(ORIGIN).getLinkedTerminals());
        assertEquals(List.of(NEAR), ((WirelessTerminalBlockEntity) game.clientLevel.getBlockEntity(ORIGIN)).getLinkedTerminals());
        // OUT, 9 blocks east, is refused without changing the links.
        assertEquals("Out of range: the link range is 8 blocks", useTool(OUT));
        assertEquals(List.of(NEAR), terminal(ORIGIN).getLinkedTerminals());
        // A second use on a linked terminal unlinks it.
        assertEquals("Unlinked terminal at 4, 64, -3 (0/16)", useTool(NEAR));
        assertEquals(List.of(), terminal(ORIGIN).getLinkedTerminals());

        // Seventeen tries in a row. The last, at x = 8, is refused for the limit, leaving 16
        // links.
        for (int x = -8; x <= 8; x++) {
            game.serverLevel.setBlockAndUpdate(new BlockPos(x, 70, -1), ModBlocks.STOCK_TERMINAL.get().defaultBlockState());
            useTool(new BlockPos(x, 70, -1));
        }
        assertEquals("No more links can be added", game.serverPlayer.messages.getLast().getString());
        assertEquals(16, terminal(ORIGIN).getLinkedTerminals().size());

        game.setSneaking(true);
        // A sneaking click that hits no block clears the tool's selection.
        game.rightClick(BlockHitResult.miss(new Vec3(1.0, 65.6, -8), Direction.NORTH, new BlockPos(1, 65, -8)));
        assertEquals("Selection cleared", game.serverPlayer.messages.getLast().getString());
        assertNull(LinkingToolItem.getWirelessPos(game.player.getInventory().getItem(TOOL)));
        game.setSneaking(false);
        assertEquals(List.of("Linking Tool", "Nothing selected"), toolTooltip());
    }

    @Test
    void thePanelListsItsLinkedTerminalsAndWithdrawsThroughOneTwentyBlocksAway() {
        placePanel();
        WirelessUpgradeScreen upgrades = openUpgrades();
        // The copper upgrade is moved into upgrade slot 0, raising the range to 16, so FAR becomes
        // linkable.
        clickSlot(upgrades, slotHolding(upgrades, ModItems.RANGE_UPGRADE_COPPER.get()));
        clickSlot(upgrades, 0);
        upgrades.onClose();
        useTool(SECOND);
        useTool(NEAR);
        assertEquals("Linked terminal at 16, 64, -4 (2/16)", useTool(FAR));

        game.movePlayer(FAR_VIEW.x, FAR_VIEW.y, FAR_VIEW.z, 0);
        // The player stands at least 20 blocks from FAR, so its chest is reached only through the
        // link.
        assertTrue(game.serverPlayer.distanceToSqr(Vec3.atCenterOf(FAR)) >= 20 * 20);
        WirelessTerminalScreen screen = openPanel(SECOND);
        // Sticks are listed because the linked stock holds oak planks for the recipe.
        assertTrue(texts(screen).containsAll(List.of("Stick", "Links: 2", "Link range: 16 blocks")), texts(screen).toString());
        click(screen, "Withdraw");
        List<String> rows = texts(screen);
        // The withdraw list holds the stock of both linked chests, each with its count after a
        // slash.
        assertTrue(rows.containsAll(List.of("Diamond", "/3", "Emerald", "/5", "Oak Planks", "/12")), rows.toString());
        assertTrue(rows.indexOf("/12") < rows.indexOf("+"), "the rows are drawn under their controls: " + rows);

        // The third button labelled Withdraw takes one emerald from the far chest into the
        // player's inventory.
        click(screen, buttons(screen, "Withdraw").get(2));
        assertEquals(4, count(farChest, Items.EMERALD));
        assertEquals(1, carried(Items.EMERALD));
        game.tick(1);
        // After a tick the list shows the far chest's new count of 4 emeralds.
        assertTrue(texts(screen).contains("/4"), texts(screen).toString());
        assertEquals(3, count(nearChest, Items.DIAMOND));
    }

    @Test
    void rangeUpgradesGoInThroughTheUpgradeScreenAndTakingThemOutDropsFarLinks() {
        placePanel();
        useTool(SECOND);
        useTool(NEAR);
        // Without upgrades the range is 8, shown on both the panel and the upgrade screen.
        assertTrue(texts(openPanel(SECOND)).contains("Link range: 8 blocks"));
        WirelessUpgradeScreen screen = openUpgrades();
        assertTrue(texts(screen).contains("Link range: 8 blocks"));

        clickSlot(screen, slotHolding(screen, ModItems.RANGE_UPGRADE_COPPER.get()));
        clickSlot(screen, 0);
        assertTrue(terminal(ORIGIN).getUpgradeHandler().getStackInSlot(0).is(ModItems.RANGE_UPGRADE_COPPER.get()));
        assertTrue(texts(screen).contains("Link range: 16 blocks"), texts(screen).toString());

        // The diamond is refused by upgrade slot 1, so it stays on the cursor and is then put back
        // where it was.
        int diamond = slotHolding(screen, Items.DIAMOND);
        clickSlot(screen, diamond);
        clickSlot(screen, 1);
        assertTrue(terminal(ORIGIN).getUpgradeHandler().getStackInSlot(1).isEmpty());
        assertTrue(game.serverPlayer.containerMenu.getCarried().is(Items.DIAMOND));
        clickSlot(screen, diamond);

        screen.onClose();
        // With the copper upgrade in place, OUT at 9 blocks is now in range.
        assertEquals("Linked terminal at 9, 64, -1 (2/16)", useTool(OUT));
        screen = openUpgrades();
        // The upgrade is taken from slot 0 and dropped into menu slot 4. The range falls back to 8
        // and the out-of-range link to OUT is dropped, while NEAR stays.
        clickSlot(screen, 0);
        clickSlot(screen, 4);
        assertTrue(texts(screen).contains("Link range: 8 blocks"), texts(screen).toString());
        assertEquals(8, terminal(ORIGIN).getLinkRange());
        assertEquals(List.of(NEAR), terminal(ORIGIN).getLinkedTerminals());
        assertEquals(1, carried(ModItems.RANGE_UPGRADE_COPPER.get()));
    }

    @Test
    void theRenderersDrawThePanelsQuadsAndTheHeldToolsRange() {
        placePanel();
        BufferSource buffers = game.render();
        // Vertices are stored relative to the camera at the player's eyes, 1.62 above the feet.
        // Adding the eyes back gives world positions.
        Vec3 eyes = game.player.position().add(0, 1.62, 0);
        List<Vertex> frame = buffers.vertices(RenderType.entityCutoutNoCull(
                ResourceLocation.fromNamespaceAndPath("smartstock", "textures/block/stock_terminal_side.png")));
        List<Vertex> screen = buffers.vertices(RenderType.entityCutoutNoCull(
                ResourceLocation.fromNamespaceAndPath("smartstock", "textures/block/stock_terminal_front.png")));
        // The wall's face is z = 0: the frame lies FACE_EPSILON off it, the screen 0.001 further out.
        float frameZ = -1F / 256F;
        // The frame covers the whole 2×1 panel. The screen is inset 0.04 on each side, with
        // texture coordinates from 0.08 to 0.92.
        assertQuad(frame, eyes, 0F, 64F, 2F, 65F, frameZ, 0F, 1F);
        assertQuad(screen, eyes, 0.04F, 64.04F, 1.96F, 64.96F, frameZ - 0.001F, 0.08F, 0.92F);
        // No range lines are drawn until the tool has a selection.
        assertTrue(buffers.vertices(RenderType.lines()).isEmpty());

        useTool(SECOND);
        List<Vertex> lines = game.render().vertices(RenderType.lines());
        // 24 vertices are a box's 12 edges, two per edge.
        assertEquals(24, lines.size());
        Vector3f min = new Vector3f(Float.MAX_VALUE);
        Vector3f max = new Vector3f(-Float.MAX_VALUE);
        for (Vertex vertex : lines) {
            Vector3f world = new Vector3f(vertex.position()).add((float) eyes.x, (float) eyes.y, (float) eyes.z);
            min.min(world);
            max.max(world);
            assertEquals(0xD93DD1D9, vertex.color());
        }
        // The box is the origin block (0, 64, −1) grown by the range of 8 on every side: x from −8
        // to 9, y from 56 to 73, z from −9 to 8.
        assertTrue(min.equals(new Vector3f(-8, 56, -9), 1e-4F), min.toString());
        assertTrue(max.equals(new Vector3f(9, 73, 8), 1e-4F), max.toString());
    }

    /**
     * The quad's corners as drawTexturedQuad gives them on a south front (x1 first), at depth z,
     * with the texture's V flipped against y, and the light the host passed.
     */
    private static void assertQuad(List<Vertex> quad, Vec3 eyes, float x0, float y0, float x1, float y1, float z,
                                   float uv0, float uv1) {
        // The corners start at (x1, y0) and go to x0, up to y1 and back to x1. u runs opposite to
        // x and v opposite to y.
        float[][] expected = {{x1, y0, uv0, uv1}, {x0, y0, uv1, uv1}, {x0, y1, uv1, uv0}, {x1, y1, uv0, uv0}};
        assertEquals(4, quad.size());
        for (int i = 0; i < 4; i++) {
            Vertex vertex = quad.get(i);
            // Positions are camera-relative, so adding the eyes back gives world coordinates to
            // compare.
            Vector3f world = new Vector3f(vertex.position()).add((float) eyes.x, (float) eyes.y, (float) eyes.z);
            assertTrue(world.equals(new Vector3f(expected[i][0], expected[i][1], z), 1e-5F), i + ": " + world);
            assertEquals(expected[i][2], vertex.u(), 1e-6);
            assertEquals(expected[i][3], vertex.v(), 1e-6);
            assertEquals(LightTexture.FULL_BRIGHT, vertex.light());
        }
    }
}
