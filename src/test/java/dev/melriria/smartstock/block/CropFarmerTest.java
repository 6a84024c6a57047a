/*
 * Drives the crop farmer through StandInGame. Before each test, a fresh world is built with the
 * farmer at the origin and the player to its north. Helpers plant wheat on farmland, read crop
 * ages, place chests and count their items, and open the farmer's screen by right-clicking its
 * north face. The tests cover harvesting within the radius into the chest beside the farmer, the
 * screen's power, redstone and radius buttons, and linking up to sixteen chests with the linking
 * tool.
 */
package dev.melriria.smartstock.block;

import static dev.melriria.smartstock.ScreenDriver.click;
import static dev.melriria.smartstock.ScreenDriver.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.smartstock.item.ModItems;
import dev.melriria.smartstock.menu.CropFarmerScreen;
import java.util.List;
import net.minecraft.client.StandInGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CropFarmerTest {
    private static final BlockPos FARMER = new BlockPos(0, 64, 0);
    private static final BlockPos MATURE = new BlockPos(2, 64, 0);
    private static final BlockPos YOUNG = new BlockPos(-2, 64, 0);
    private static final BlockPos FAR = new BlockPos(6, 64, 0);
    /**
     * This position is three blocks below the farmer, one east and two north. Its harvest in the
     * first test shows how far down the area reaches.
     */
    private static final BlockPos LOWEST = new BlockPos(1, 61, -2);

    private StandInGame game;

    @BeforeEach
    void buildWorld() {
        game = StandInGame.start();
        game.serverLevel.setBlockAndUpdate(FARMER, ModBlocks.CROP_FARMER.get().defaultBlockState());
        game.movePlayer(0.5, 64, -3.5, 0);
    }

    private void plant(BlockPos pos, int age) {
        // The wheat is set on farmland, so the crop has farmland under it.
        game.serverLevel.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
        game.serverLevel.setBlockAndUpdate(pos, ((CropBlock) Blocks.WHEAT).getStateForAge(age));
    }

    private int age(BlockPos pos) {
        return game.serverLevel.getBlockState(pos).getValue(CropBlock.AGE);
    }

    private ItemStackHandler chest(BlockPos pos) {
        game.serverLevel.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        return ((ChestBlockEntity) game.serverLevel.getBlockEntity(pos)).getItems();
    }

    private static int count(ItemStackHandler handler, Item item) {
        int total = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // Stacks of any other item add zero.
            total += handler.getStackInSlot(slot).is(item) ? handler.getStackInSlot(slot).getCount() : 0;
        }
        return total;
    }

    private CropFarmerScreen open() {
        game.rightClick(FARMER, Direction.NORTH);
        // One tick lets the opened menu reach the client; assertInstanceOf then fails if no farmer
        // screen is showing.
        game.tick(1);
        return assertInstanceOf(CropFarmerScreen.class, game.minecraft.screen);
    }

    /** Renders the screen, so its labels follow the synced state, then clicks the button. */
    private static void press(CropFarmerScreen screen, String label) {
        texts(screen);
        click(screen, label);
    }

    /** The texts of the second frame, whose button labels follow the state the first one read. */
    private static List<String> shown(CropFarmerScreen screen) {
        texts(screen);
        return texts(screen);
    }

    private String lastMessage() {
        // Returns the newest message sent to the server player.
        return game.serverPlayer.messages.getLast().getString();
    }

    @Test
    void harvestsAndReplantsMatureCropsInItsRadiusIntoTheChestBesideIt() {
        // This chest sits directly south of the farmer and has no link.
        ItemStackHandler beside = chest(FARMER.south());
        plant(MATURE, 7);
        plant(YOUNG, 3);
        plant(FAR, 7);
        plant(LOWEST, 7);
        game.tick(1);

        // Mature wheat two blocks away and at the lowest reach is harvested and reset to age 0.
        // Young wheat, and wheat six blocks away, are left as they are.
        assertEquals(List.of(0, 3, 7, 0), List.of(age(MATURE), age(YOUNG), age(FAR), age(LOWEST)));
        assertEquals(2, count(beside, Items.WHEAT));
        // Blocks.WHEAT.asItem() is the seed item, so this counts seeds separately from the wheat.
        assertEquals(2, count(beside, Blocks.WHEAT.asItem()));
        // No item entities remain near the farmer, so nothing from the harvest was dropped on the
        // ground.
        assertEquals(List.of(), game.serverLevel.getEntitiesOfClass(ItemEntity.class, new AABB(FARMER).inflate(16)));
    }

    @Test
    void buttonsToggleItCycleTheRedstoneModeAndTheRadius() {
        CropFarmerScreen screen = open();
        // The farmer starts running, with none of its 16 storage links used.
        assertTrue(shown(screen).containsAll(List.of("Crop Farmer", "Power", "Area", "Running", "Linked storage: 0/16")));
        // Button labels show the current state, so pressing "On" switches the farmer off; after 40
        // ticks the mature crop is still unharvested.
        press(screen, "On");
        plant(MATURE, 7);
        game.tick(40);
        assertEquals(7, age(MATURE));
        assertTrue(shown(screen).contains("Paused"));
        press(screen, "Off");

        // Pressing moves the mode from Ignore to Pause. The redstone block placed below then
        // powers the farmer, and it stays paused.
        press(screen, "Redstone: Ignore");
        game.serverLevel.setBlockAndUpdate(FARMER.below(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        game.tick(40);
        assertEquals(7, age(MATURE));
        assertTrue(shown(screen).containsAll(List.of("On", "Redstone: Pause", "Paused")));
        // Once the power is removed, the farmer runs again and harvests within 20 ticks.
        game.serverLevel.setBlockAndUpdate(FARMER.below(), Blocks.STONE.defaultBlockState());
        game.tick(20);
        assertEquals(0, age(MATURE));

        // The mode cycles Ignore, Pause, Run and then back to Ignore.
        press(screen, "Redstone: Pause");
        press(screen, "Redstone: Run");
        assertTrue(shown(screen).contains("Redstone: Ignore"));

        // At the starting radius of 4, wheat six blocks away is out of reach. Two presses raise
        // the radius to 6, and the wheat is then harvested.
        plant(FAR, 7);
        game.tick(20);
        assertEquals(7, age(FAR));
        press(screen, "Radius: 4");
        press(screen, "Radius: 5");
        game.tick(20);
        assertEquals(0, age(FAR));
        // After 8, the radius wraps back round to 2.
        press(screen, "Radius: 6");
        press(screen, "Radius: 7");
        press(screen, "Radius: 8");
        assertTrue(shown(screen).contains("Radius: 2"));
    }

    @Test
    void linkingToolLinksChestsUpToSixteen() {
        game.give(new ItemStack(ModItems.LINKING_TOOL.get()));
        // With the tool held, right-clicking the farmer opens no screen.
        game.rightClick(FARMER, Direction.NORTH);
        assertEquals(null, game.minecraft.screen);
        game.setSneaking(true);
        // Seventeen chests stand in a row north of the farmer, one more than the link limit, and
        // each is clicked while sneaking.
        BlockPos[] chests = new BlockPos[17];
        ItemStackHandler[] handlers = new ItemStackHandler[17];
        for (int i = 0; i < chests.length; i++) {
            chests[i] = new BlockPos(i - 8, 64, -6);
            handlers[i] = chest(chests[i]);
            game.rightClick(chests[i], Direction.UP);
        }
        // The seventeenth link is refused.
        assertEquals("No more links can be added", lastMessage());

        // Clicking a linked chest again unlinks it. That frees a slot, so the last chest links and
        // the count is back to 16/16.
        game.rightClick(chests[0], Direction.UP);
        assertEquals("Storage unlinked from the farmer", lastMessage());
        game.rightClick(chests[16], Direction.UP);
        assertTrue(lastMessage().endsWith("(16/16)"), lastMessage());

        plant(MATURE, 7);
        game.tick(1);
        // The unlinked first chest receives nothing, while the earliest link still in place
        // receives the wheat.
        assertEquals(0, count(handlers[0], Items.WHEAT));
        assertEquals(1, count(handlers[1], Items.WHEAT));
    }
}
