/*
 * Tests the water faucet mounted on a stone block to its north, spout facing south, three blocks
 * above a 13×13 stone floor. The use helper puts a stack in the player's hand, right-clicks the
 * faucet and returns the last chat message. Tests then check the faucet's block entity, the water
 * it places, the effects it gives a player in its stream, what the renderer draws, and what drops
 * when it is broken.
 */
package dev.melriria.smartstock.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.smartstock.block.entity.WaterFaucetBlockEntity;
import dev.melriria.smartstock.item.ModItems;
import java.util.List;
import net.minecraft.client.StandInGame;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WaterFaucetTest {
    /** On the wall at z = -1, its spout pointing south, three blocks over a stone floor at y = 63. */
    private static final BlockPos FAUCET = new BlockPos(0, 66, 0);

    private StandInGame game;
    private WaterFaucetBlockEntity faucet;

    @BeforeEach
    void buildRoom() {
        game = StandInGame.start();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                game.serverLevel.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        for (int y = 57; y < 63; y++) {
            game.serverLevel.setBlockAndUpdate(new BlockPos(0, y, 0), Blocks.STONE.defaultBlockState());
        }
        // The stone the faucet hangs on, on its north side.
        game.serverLevel.setBlockAndUpdate(FAUCET.north(), Blocks.STONE.defaultBlockState());
        game.serverLevel.setBlockAndUpdate(FAUCET,
                ModBlocks.WATER_FAUCET.get().defaultBlockState().setValue(WaterFaucetBlock.FACING, Direction.SOUTH));
        // The server's block entity, read directly to check state the messages report.
        faucet = (WaterFaucetBlockEntity) game.serverLevel.getBlockEntity(FAUCET);
        // Yaw 135 puts the player off to the side of the stream, so no effects apply until a test
        // moves them into it.
        game.movePlayer(4.5, 64, 4.5, 135);
    }

    /** Puts the stack in the player's main hand, right-clicks the faucet and returns the message shown. */
    private String use(ItemStack stack) {
        game.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The sync lets the client hold the new stack before it sends the click.
        game.minecraft.gameMode.syncFromServer();
        game.rightClick(FAUCET, Direction.SOUTH);
        return game.serverPlayer.messages.getLast().getString();
    }

    private ItemStack held() {
        return game.serverPlayer.getMainHandItem();
    }

    private static ItemStack potion(Item item, Holder<MobEffect> effect, int amplifier) {
        ItemStack stack = new ItemStack(item);
        // Each potion carries one effect lasting 3600 ticks at the given amplifier.
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(List.of(new MobEffectInstance(effect, 3600, amplifier))));
        return stack;
    }

    private boolean water(int x, int y, int z) {
        return game.serverLevel.getBlockState(new BlockPos(x, y, z)).is(Blocks.WATER);
    }

    @Test
    void rightClickTurnsTheWaterOnAndItFillsBelowTheSpoutUpToItsCap() {
        // An empty hand switches the faucet on, and water appears at once under the spout and on
        // the floor below.
        assertEquals("Water faucet: on", use(ItemStack.EMPTY));
        assertTrue(faucet.isEnabled());
        assertTrue(water(0, 65, 0) && water(0, 64, 0));
        assertTrue(game.clientLevel.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.WATER));

        // 400 ticks let the water spread. The count then covers a box larger than the floor, so
        // spilled water is counted too.
        game.tick(400);
        int placed = 0;
        for (int x = -8; x <= 8; x++) {
            for (int y = 55; y <= 67; y++) {
                for (int z = -8; z <= 8; z++) {
                    placed += water(x, y, z) ? 1 : 0;
                }
            }
        }
        assertEquals(WaterFaucetBlockEntity.MAX_TOTAL_WATER, placed, "it spreads over the floor up to its cap");

        // Switched off, the faucet does not refill the floor block once it is cleared.
        assertEquals("Water faucet: off", use(ItemStack.EMPTY));
        game.serverLevel.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState());
        game.tick(10);
        assertFalse(water(0, 64, 0));
    }

    @Test
    void theNozzleFitsOncePotionsLoadUpToTwoEffectsAndMilkClearsThem() {
        ItemStack speed = potion(Items.POTION, MobEffects.MOVEMENT_SPEED, 0);
        // A potion is refused before a nozzle is fitted, and the player keeps it.
        assertEquals("Fit an alchemy nozzle first", use(speed));
        assertEquals(1, held().getCount());

        // Fitting takes one nozzle from a stack of two. The second nozzle is refused.
        assertEquals("Alchemy nozzle fitted", use(new ItemStack(ModItems.ALCHEMY_NOZZLE.get(), 2)));
        assertEquals(1, held().getCount());
        assertEquals("An alchemy nozzle is already fitted", use(held()));
        assertEquals(1, held().getCount());
        assertTrue(faucet.hasAlchemyNozzle());

        // A drinkable potion leaves an empty glass bottle behind. The splash potion is used up
        // entirely.
        assertEquals("Potion loaded", use(speed));
        assertTrue(held().is(Items.GLASS_BOTTLE));
        assertEquals("Potion loaded", use(potion(Items.SPLASH_POTION, MobEffects.REGENERATION, 0)));
        assertTrue(held().isEmpty());
        // The same effect again is added to the infusion: its duration becomes 3600 + 3600 = 7200
        // and amplifier 1 is kept.
        assertEquals("Potion added to the infusion", use(potion(Items.POTION, MobEffects.MOVEMENT_SPEED, 1)));
        // A third kind of effect is refused once two are loaded, and the player keeps the potion.
        assertEquals("The nozzle already holds 2 effects", use(potion(Items.POTION, MobEffects.FIRE_RESISTANCE, 0)));
        assertTrue(held().is(Items.POTION));
        List<MobEffectInstance> loaded = faucet.getInfusedEffects();
        assertEquals(2, loaded.size());
        assertTrue(loaded.get(0).is(MobEffects.MOVEMENT_SPEED) && loaded.get(1).is(MobEffects.REGENERATION));
        assertEquals(7200, loaded.get(0).getDuration());
        assertEquals(1, loaded.get(0).getAmplifier());
        // The client's copy of the faucet holds the same two effects.
        assertEquals(2, ((WaterFaucetBlockEntity) game.clientLevel.getBlockEntity(FAUCET)).getInfusedEffects().size());

        // Milk clears the effects, returns an empty bucket and keeps the nozzle.
        assertEquals("Infusion cleared", use(new ItemStack(Items.MILK_BUCKET)));
        assertTrue(held().is(Items.BUCKET));
        assertTrue(faucet.getInfusedEffects().isEmpty() && faucet.hasAlchemyNozzle());
        // With nothing loaded, milk just switches the faucet on.
        assertEquals("Water faucet: on (alchemy nozzle fitted)", use(new ItemStack(Items.MILK_BUCKET)));
    }

    @Test
    void aPlayerInTheStreamGetsTheLoadedEffectsEachInterval() {
        use(new ItemStack(ModItems.ALCHEMY_NOZZLE.get()));
        use(potion(Items.POTION, MobEffects.MOVEMENT_SPEED, 1));
        use(potion(Items.POTION, MobEffects.REGENERATION, 0));
        // The empty-hand use switches the faucet on after loading both effects.
        use(ItemStack.EMPTY);
        game.tick(1);
        assertTrue(game.serverPlayer.getActiveEffects().isEmpty(), "the player stands beside the stream");

        game.movePlayer(0.5, 64, 0.5, 0);
        // Standing under the spout, the player gets nothing until EFFECT_INTERVAL ticks have
        // passed.
        game.tick(WaterFaucetBlockEntity.EFFECT_INTERVAL - 1);
        assertNull(game.serverPlayer.getEffect(MobEffects.MOVEMENT_SPEED));
        game.tick(1);
        // The effects arrive with the loaded amplifier 1 and regeneration's full 3600-tick
        // duration.
        assertEquals(1, game.serverPlayer.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertEquals(3600, game.serverPlayer.getEffect(MobEffects.REGENERATION).getDuration());
    }

    @Test
    void aFittedPouringFaucetDrawsItsNozzleAndStreamAndDropsItselfAndTheNozzleWhenBroken() {
        use(new ItemStack(ModItems.ALCHEMY_NOZZLE.get()));
        use(potion(Items.POTION, MobEffects.NIGHT_VISION, 0));
        use(ItemStack.EMPTY);
        game.tick(2);

        // Blocks the faucet's renderer drew, in draw order: the nozzle parts, then the water
        // stream last.
        List<MultiBufferSource.BufferSource.Block> drawn = game.render().blocks();
        List<BlockState> states = drawn.stream().map(MultiBufferSource.BufferSource.Block::state).toList();
        assertEquals(List.of(Blocks.NETHERITE_BLOCK, Blocks.GOLD_BLOCK, Blocks.PURPLE_STAINED_GLASS, Blocks.AMETHYST_BLOCK,
                Blocks.WATER), states.stream().map(BlockState::getBlock).toList());
        // The y scale of the stream's pose is its length in blocks.
        assertEquals(2.3f, drawn.getLast().pose().m11(), 1e-4f, "the stream falls from the spout to the floor's top");

        game.breakBlock(FAUCET);
        // Items that dropped within a block of the faucet after breaking it.
        List<Item> drops = game.serverLevel.getEntitiesOfClass(ItemEntity.class, new AABB(FAUCET).inflate(1), drop -> true)
                .stream().map(drop -> drop.getItem().getItem()).toList();
        // Exactly two drops: the faucet itself and the fitted nozzle.
        assertEquals(2, drops.size(), drops.toString());
        assertTrue(drops.containsAll(List.of(ModBlocks.WATER_FAUCET_ITEM.get(), ModItems.ALCHEMY_NOZZLE.get())), drops.toString());
    }
}
