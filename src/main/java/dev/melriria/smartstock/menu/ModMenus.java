/*
 * Registers the mod's block-screen menu types under the smartstock namespace. Each type's factory
 * reads a block position from the extra data sent when the screen is opened, looks up the block
 * entity at that position in the player's level, and builds the matching menu around it. A missing
 * block entity or one of the wrong type throws. Nothing is registered until register hands the
 * deferred register to the mod event bus.
 */
package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.CropFarmerBlockEntity;
import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;
import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;
import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;
import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    /**
     * Entries are only collected here; the holders below become usable after registration has run.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "smartstock");

    public static final DeferredHolder<MenuType<?>, MenuType<StockTerminalMenu>> STOCK_TERMINAL =
            MENUS.register("stock_terminal", () -> IMenuTypeExtension.create((containerId, inventory, data) -> {
                // The position must be the first value the opening side writes into the buffer, or
                // this read gets the wrong data.
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                // The pattern match checks the type, so an absent or replaced block entity falls
                // through to the exception.
                if (blockEntity instanceof StockTerminalBlockEntity terminal) {
                    return new StockTerminalMenu(containerId, inventory, terminal);
                }
                // Throwing instead of returning null means a menu is never built without its block
                // entity.
                throw new IllegalStateException("Stock terminal block entity missing at " + pos);
            }));

    public static final DeferredHolder<MenuType<?>, MenuType<WirelessTerminalMenu>> WIRELESS_TERMINAL =
            MENUS.register("wireless_terminal", () -> IMenuTypeExtension.create((containerId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof WirelessTerminalBlockEntity terminal) {
                    return new WirelessTerminalMenu(containerId, inventory, terminal);
                }
                throw new IllegalStateException("Wireless terminal block entity missing at " + pos);
            }));

    /**
     * Uses the same wireless terminal block entity as the entry above but is a separate menu type,
     * so it opens its own WirelessUpgradeMenu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<WirelessUpgradeMenu>> WIRELESS_UPGRADES =
            MENUS.register("wireless_upgrades", () -> IMenuTypeExtension.create((containerId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof WirelessTerminalBlockEntity terminal) {
                    return new WirelessUpgradeMenu(containerId, inventory, terminal);
                }
                throw new IllegalStateException("Wireless terminal block entity missing at " + pos);
            }));

    public static final DeferredHolder<MenuType<?>, MenuType<ItemDisplayMenu>> ITEM_DISPLAY =
            MENUS.register("item_display", () -> IMenuTypeExtension.create((containerId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof ItemDisplayBlockEntity display) {
                    return new ItemDisplayMenu(containerId, inventory, display);
                }
                throw new IllegalStateException("Item display block entity missing at " + pos);
            }));

    /**
     * The CropFarmerMenu constructor reads this holder, so the type must be registered before any
     * farmer menu is built.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CropFarmerMenu>> CROP_FARMER =
            MENUS.register("crop_farmer", () -> IMenuTypeExtension.create((containerId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof CropFarmerBlockEntity farmer) {
                    return new CropFarmerMenu(containerId, inventory, farmer);
                }
                throw new IllegalStateException("Crop farmer block entity missing at " + pos);
            }));

    public static final DeferredHolder<MenuType<?>, MenuType<StorageHubMenu>> STORAGE_HUB =
            MENUS.register("storage_hub", () -> IMenuTypeExtension.create((containerId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof StorageHubBlockEntity hub) {
                    return new StorageHubMenu(containerId, inventory, hub);
                }
                throw new IllegalStateException("Storage hub block entity missing at " + pos);
            }));

    /**
     * No instances; the class only holds static registry entries.
     */
    private ModMenus() {
    }

    /**
     * Must be called once with the mod's event bus during startup, before any of these menu types
     * is used.
     */
    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
