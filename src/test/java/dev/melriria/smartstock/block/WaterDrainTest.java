/*
 * Builds a sealed stone room with the water drain in its floor and water in several forms inside
 * it. There is a source and a flowing block above it, flowing water in a far corner, a source
 * directly above the drain and a conduit. One more water block sits beyond the east wall. Tests
 * switch the drain with right-clicks and check through the server's fluid states which water is
 * gone after a few ticks.
 */
package dev.melriria.smartstock.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.StandInGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WaterDrainTest {
    private static final BlockPos DRAIN = new BlockPos(0, 64, 0);
    private static final BlockPos SOURCE = new BlockPos(2, 64, -2);
    private static final BlockPos FLOWING = new BlockPos(-2, 66, 2);
    private static final BlockPos ABOVE = DRAIN.above();
    private static final BlockPos CONDUIT = new BlockPos(1, 65, 1);
    /** Water in a second room, on the far side of the stone wall at x = 3. */
    private static final BlockPos OUTSIDE = new BlockPos(4, 64, 0);

    private StandInGame game;

    /** A stone room with the inside from (-2, 64, -2) to (2, 66, 2), the drain on its floor, and water in it. */
    @BeforeEach
    void buildRoom() {
        game = StandInGame.start();
        // A solid shell from x = −3 to 5, wide enough to enclose the outside water block at x = 4
        // as well.
        for (int x = -3; x <= 5; x++) {
            for (int y = 63; y <= 67; y++) {
                for (int z = -3; z <= 3; z++) {
                    game.serverLevel.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
                }
            }
        }
        // Hollows out the 5×3×5 interior.
        for (int x = -2; x <= 2; x++) {
            for (int y = 64; y <= 66; y++) {
                for (int z = -2; z <= 2; z++) {
                    game.serverLevel.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        game.serverLevel.setBlockAndUpdate(DRAIN, ModBlocks.WATER_DRAIN.get().defaultBlockState());
        game.serverLevel.setBlockAndUpdate(SOURCE, Blocks.WATER.defaultBlockState());
        // A nonzero level makes these blocks flowing water, not sources.
        game.serverLevel.setBlockAndUpdate(SOURCE.above(), Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 3));
        game.serverLevel.setBlockAndUpdate(FLOWING, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 5));
        game.serverLevel.setBlockAndUpdate(ABOVE, Blocks.WATER.defaultBlockState());
        game.serverLevel.setBlockAndUpdate(CONDUIT, Blocks.CONDUIT.defaultBlockState());
        game.serverLevel.setBlockAndUpdate(OUTSIDE, Blocks.WATER.defaultBlockState());
        // The player stands inside the room, able to reach the drain.
        game.movePlayer(-1.5, 64, -1.5, 0);
    }

    private boolean water(BlockPos pos) {
        // Checks the fluid state rather than the block, so a waterlogged block such as the conduit
        // counts as water.
        return !game.serverLevel.getBlockState(pos).getFluidState().isEmpty();
    }

    @Test
    void rightClickSwitchesItOnAndItsTicksDrainTheRoomOnly() {
        // With the drain off, five ticks leave every kind of water in place.
        game.tick(5);
        assertTrue(water(SOURCE) && water(FLOWING) && water(ABOVE) && water(CONDUIT));

        game.rightClick(DRAIN, Direction.UP);
        assertTrue(game.serverLevel.getBlockState(DRAIN).getValue(WaterDrainBlock.ENABLED));
        assertTrue(game.clientLevel.getBlockState(DRAIN).getValue(WaterDrainBlock.ENABLED));
        assertEquals("Water drain: on", game.serverPlayer.messages.getLast().getString());
        // Two ticks after switching on are enough to clear the whole room.
        game.tick(2);

        assertFalse(water(SOURCE) || water(SOURCE.above()) || water(FLOWING) || water(ABOVE));
        // The conduit itself stays, but it is no longer waterlogged on either the server or the
        // client.
        assertTrue(game.serverLevel.getBlockState(CONDUIT).is(Blocks.CONDUIT));
        assertFalse(game.serverLevel.getBlockState(CONDUIT).getValue(BlockStateProperties.WATERLOGGED));
        assertFalse(game.clientLevel.getBlockState(CONDUIT).getValue(BlockStateProperties.WATERLOGGED));
        assertTrue(water(OUTSIDE), "the wall keeps the next room's water");
    }

    @Test
    void switchedOffTheWaterStays() {
        game.rightClick(DRAIN, Direction.UP);
        // A second click switches it off again.
        game.rightClick(DRAIN, Direction.UP);
        assertFalse(game.serverLevel.getBlockState(DRAIN).getValue(WaterDrainBlock.ENABLED));
        assertEquals("Water drain: off", game.serverPlayer.messages.getLast().getString());
        // Water put back after switching off is still there five ticks later.
        game.serverLevel.setBlockAndUpdate(SOURCE, Blocks.WATER.defaultBlockState());
        game.serverLevel.setBlockAndUpdate(ABOVE, Blocks.WATER.defaultBlockState());
        game.tick(5);

        assertTrue(water(SOURCE) && water(ABOVE) && water(CONDUIT));
    }
}
