/*
 * Declares the bridge block and its plain block item in two deferred registers under the
 * smartstock namespace; register attaches both to the mod bus, and the block entity type and
 * creative tab code read these holders after registration.
 */
package dev.melriria.smartstock.compat.ae2;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Ae2Blocks {
    private Ae2Blocks() {
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("smartstock");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("smartstock");

    /**
     * Metal-coloured block with hardness 3 that drops only when mined with the correct tool; the
     * supplier runs at registration time, not when the class loads.
     */
    public static final DeferredBlock<MeBridgeBlock> ME_BRIDGE = BLOCKS.register(
            "me_bridge",
            () -> new MeBridgeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)));

    /**
     * The item shares the block's id and places ME_BRIDGE.
     */
    public static final DeferredItem<BlockItem> ME_BRIDGE_ITEM = ITEMS.registerSimpleBlockItem("me_bridge", ME_BRIDGE);

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
