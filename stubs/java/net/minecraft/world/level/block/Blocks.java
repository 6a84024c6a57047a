// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks the mod and its tests name, with their block items.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(props().noCollission().replaceable().air()), null);
    public static final Block STONE = register("stone", new Block(props()), "stone");
    /**
     * No item is registered for farmland here, nor for the conduit below, though Minecraft has
     * items for both.
     */
    public static final Block FARMLAND = register("farmland", new Block(props()), null);
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(props()), "redstone_block");
    public static final Block GOLD_BLOCK = register("gold_block", new Block(props()), "gold_block");
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(props()), "netherite_block");
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(props()), "amethyst_block");
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", new Block(props()), "purple_stained_glass");
    public static final Block CHEST = register("chest", new ChestBlock(props()), "chest");
    public static final Block WATER = register("water", new LiquidBlock(props().noCollission().replaceable()), null);
    public static final Block WHEAT = register("wheat",
            new CropBlock(() -> net.minecraft.world.item.Items.WHEAT, props().noCollission()), "wheat_seeds");
    public static final Block PITCHER_CROP = register("pitcher_crop", new PitcherCropBlock(props().noCollission()), "pitcher_pod");
    public static final Block CAVE_VINES = register("cave_vines", new CaveVinesBlock(props().noCollission()), "glow_berries");
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new CaveVinesBlock(props().noCollission()), null);
    public static final Block CONDUIT = register("conduit", new ConduitBlock(props()), null);

    private Blocks() {
    }

    /** Makes sure the vanilla blocks are registered. */
    public static void bootstrap() {
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    /** Registers the block and, when itemId is given, the block item that places it. */
    private static Block register(String path, Block block, String itemId) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), block);
        if (itemId != null) {
            BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(itemId), new BlockItem(block, new Item.Properties()));
        }
        return block;
    }
}
