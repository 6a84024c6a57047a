package dev.melriria.smartstock.block;

import dev.melriria.smartstock.SmartStockMod;
import dev.melriria.smartstock.item.ItemDisplayBlockItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Deferred registers for the mod's blocks and their block items. Each item has the same id as its
 * block, so smartstock:stock_terminal names both.
 */
public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(SmartStockMod.MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(SmartStockMod.MODID);

    public static final DeferredBlock<StockTerminalBlock> STOCK_TERMINAL = BLOCKS.register(
            "stock_terminal",
            () -> new StockTerminalBlock(BlockBehaviour.Properties.of()
                    .strength(3.0F)
                    .sound(SoundType.METAL)));

    public static final DeferredBlock<WirelessTerminalBlock> WIRELESS_TERMINAL = BLOCKS.register(
            "wireless_terminal",
            () -> new WirelessTerminalBlock(BlockBehaviour.Properties.of()
                    .strength(3.0F)
                    .sound(SoundType.METAL)));

    /**
     * The display is drawn as a panel against the block behind it, so it does not hide its
     * neighbours' faces.
     */
    public static final DeferredBlock<ItemDisplayBlock> ITEM_DISPLAY = BLOCKS.register(
            "item_display",
            () -> new ItemDisplayBlock(BlockBehaviour.Properties.of()
                    .strength(1.0F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()));

    public static final DeferredBlock<CropFarmerBlock> CROP_FARMER = BLOCKS.register(
            "crop_farmer",
            () -> new CropFarmerBlock(BlockBehaviour.Properties.of()
                    .strength(2.0F)
                    .sound(SoundType.WOOD)));

    public static final DeferredBlock<StorageHubBlock> STORAGE_HUB = BLOCKS.register(
            "storage_hub",
            () -> new StorageHubBlock(BlockBehaviour.Properties.of()
                    .strength(3.0F)
                    .sound(SoundType.METAL)));

    public static final DeferredBlock<WaterDrainBlock> WATER_DRAIN = BLOCKS.register(
            "water_drain",
            () -> new WaterDrainBlock(BlockBehaviour.Properties.of()
                    .strength(2.0F)
                    .sound(SoundType.METAL)));

    /**
     * The faucet is a small spout, so it does not hide its neighbours' faces either.
     */
    public static final DeferredBlock<WaterFaucetBlock> WATER_FAUCET = BLOCKS.register(
            "water_faucet",
            () -> new WaterFaucetBlock(BlockBehaviour.Properties.of()
                    .strength(2.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    public static final DeferredItem<BlockItem> STOCK_TERMINAL_ITEM = ITEMS.registerSimpleBlockItem("stock_terminal", STOCK_TERMINAL);
    public static final DeferredItem<BlockItem> WIRELESS_TERMINAL_ITEM = ITEMS.registerSimpleBlockItem("wireless_terminal", WIRELESS_TERMINAL);

    /**
     * The display has its own item, which places on any block face and can place a standalone
     * display.
     */
    public static final DeferredItem<ItemDisplayBlockItem> ITEM_DISPLAY_ITEM =
            ITEMS.registerItem("item_display", props -> new ItemDisplayBlockItem(ITEM_DISPLAY.get(), props), new Item.Properties());

    public static final DeferredItem<BlockItem> CROP_FARMER_ITEM = ITEMS.registerSimpleBlockItem("crop_farmer", CROP_FARMER);
    public static final DeferredItem<BlockItem> STORAGE_HUB_ITEM = ITEMS.registerSimpleBlockItem("storage_hub", STORAGE_HUB);
    public static final DeferredItem<BlockItem> WATER_DRAIN_ITEM = ITEMS.registerSimpleBlockItem("water_drain", WATER_DRAIN);
    public static final DeferredItem<BlockItem> WATER_FAUCET_ITEM = ITEMS.registerSimpleBlockItem("water_faucet", WATER_FAUCET);

    private ModBlocks() {
    }

    /**
     * Both registers must be attached to the mod bus during mod construction, as SmartStockMod
     * does, or none of these entries are registered.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
