/*
 * Checks the water faucet's Jade tooltip by running the server data providers and then the client
 * components that the mod's plugin registered for the faucet block. The test places a faucet, fits
 * an alchemy nozzle and then adds a potion, both by right-clicking. After each step it reads the
 * tooltip lines.
 */
package dev.melriria.smartstock.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.melriria.smartstock.block.ModBlocks;
import dev.melriria.smartstock.item.ModItems;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.StandInGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.impl.Tooltip;

/** Job 19: the faucet's Jade tooltip, through what the mod's plugin registered. */
class JadeFaucetTest {
    private static final BlockPos FAUCET = new BlockPos(0, 64, 0);

    /**
     * JUnit makes a new instance for each test, so each test gets its own game and its own loaded
     * plugin registrations.
     */
    private final StandInGame game = StandInGame.start("jade");
    private final StandInLoader loader = StandInLoader.load("jade");

    /** What Jade shows: the server providers write the data, the client components draw the lines. */
    private List<String> tooltip() {
        // Every server provider appends into this one tag, which then serves as the server data of
        // the client-side accessor.
        CompoundTag data = new CompoundTag();
        for (IServerDataProvider<BlockAccessor> provider : loader.jadeCommon().getBlockDataProviders(ModBlocks.WATER_FAUCET.get())) {
            provider.appendServerData(data, new BlockAccessor(game.serverLevel, game.serverLevel.getBlockEntity(FAUCET), new CompoundTag()));
        }
        Tooltip tooltip = new Tooltip();
        for (IBlockComponentProvider component : loader.jadeClient().getBlockComponents(ModBlocks.WATER_FAUCET.get())) {
            // Components read the client level's block entity together with the data the server
            // wrote; the empty IPluginConfig keeps all the interface's default methods.
            component.appendTooltip(tooltip, new BlockAccessor(game.clientLevel, game.clientLevel.getBlockEntity(FAUCET), data),
                    new IPluginConfig() { });
        }
        return tooltip.getLines().stream().map(Component::getString).toList();
    }

    @Test
    void theTooltipListsTheNozzleStateAndTheInfusedEffects() {
        game.serverLevel.setBlockAndUpdate(FAUCET, ModBlocks.WATER_FAUCET.get().defaultBlockState());
        game.movePlayer(0.5, 64, 3.5, 180);
        // A bare faucet adds no lines.
        assertEquals(List.of(), tooltip());

        game.give(new ItemStack(ModItems.ALCHEMY_NOZZLE.get()));
        // Clicks the south face, the side the player faces from z 3.5.
        game.rightClick(FAUCET, Direction.SOUTH);
        assertEquals(List.of("Alchemy nozzle: empty"), tooltip());

        ItemStack potion = new ItemStack(Items.POTION);
        // Amplifier 1 is level II, and 3600 ticks at 20 per second make 180 seconds, shown as
        // 03:00.
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(),
                List.of(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3600, 1))));
        game.give(potion);
        game.rightClick(FAUCET, Direction.SOUTH);
        assertEquals(List.of("Speed II (03:00)"), tooltip());
    }
}
