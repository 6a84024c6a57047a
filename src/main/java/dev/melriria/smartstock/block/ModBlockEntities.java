/*
 * Declares the mod's seven block entity types in one deferred register, each built from its block
 * entity constructor and valid on exactly one block from ModBlocks. Nothing is created at class
 * load: the holders resolve only after register has attached this register to the mod bus and the
 * registry event has run.
 */
package dev.melriria.smartstock.block;

import dev.melriria.smartstock.SmartStockMod;
import dev.melriria.smartstock.block.entity.CropFarmerBlockEntity;
import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;
import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;
import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;
import dev.melriria.smartstock.block.entity.WaterDrainBlockEntity;
import dev.melriria.smartstock.block.entity.WaterFaucetBlockEntity;
import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Registered under the mod id, so each name below becomes an id such as
     * smartstock:stock_terminal.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, SmartStockMod.MODID);

    /**
     * The supplier runs only during registration, after blocks exist, which is why calling get on
     * the block holder here is valid; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StockTerminalBlockEntity>> STOCK_TERMINAL =
            BLOCK_ENTITIES.register("stock_terminal",
                    () -> BlockEntityType.Builder.of(StockTerminalBlockEntity::new, ModBlocks.STOCK_TERMINAL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessTerminalBlockEntity>> WIRELESS_TERMINAL =
            BLOCK_ENTITIES.register("wireless_terminal",
                    () -> BlockEntityType.Builder.of(WirelessTerminalBlockEntity::new, ModBlocks.WIRELESS_TERMINAL.get()).build(null));

    /**
     * This is the type whose block entities DisplayMultiblock groups into multi-block displays and
     * that SmartStockClient gives a renderer.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemDisplayBlockEntity>> ITEM_DISPLAY =
            BLOCK_ENTITIES.register("item_display",
                    () -> BlockEntityType.Builder.of(ItemDisplayBlockEntity::new, ModBlocks.ITEM_DISPLAY.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CropFarmerBlockEntity>> CROP_FARMER =
            BLOCK_ENTITIES.register("crop_farmer",
                    () -> BlockEntityType.Builder.of(CropFarmerBlockEntity::new, ModBlocks.CROP_FARMER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageHubBlockEntity>> STORAGE_HUB =
            BLOCK_ENTITIES.register("storage_hub",
                    () -> BlockEntityType.Builder.of(StorageHubBlockEntity::new, ModBlocks.STORAGE_HUB.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WaterDrainBlockEntity>> WATER_DRAIN =
            BLOCK_ENTITIES.register("water_drain",
                    () -> BlockEntityType.Builder.of(WaterDrainBlockEntity::new, ModBlocks.WATER_DRAIN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WaterFaucetBlockEntity>> WATER_FAUCET =
            BLOCK_ENTITIES.register("water_faucet",
                    () -> BlockEntityType.Builder.of(WaterFaucetBlockEntity::new, ModBlocks.WATER_FAUCET.get()).build(null));

    /**
     * Holds only static fields, so it is never instantiated.
     */
    private ModBlockEntities() {
    }

    /**
     * Must be called with the mod event bus during mod construction, as SmartStockMod does; the
     * holders cannot be read before registration completes.
     */
    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
