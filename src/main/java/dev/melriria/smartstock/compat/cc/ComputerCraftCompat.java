package dev.melriria.smartstock.compat.cc;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import dev.melriria.smartstock.SmartStockMod;
import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;
import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Registers ComputerCraft peripherals for Stock Terminals and Wireless Terminals.
 * <p>
 * Computers can interact with the inventory system via Lua scripts. Attach the
 * computer to any Stock Terminal or Wireless Terminal block and use
 * {@code peripheral.find("smart_stock")}.
 * <p>
 * Supported methods:
 * <ul>
 *   <li>{@code listItems()} — returns a table of item ID → count</li>
 *   <li>{@code getItemCount(itemId)} — returns the count for a single item</li>
 *   <li>{@code listCraftables()} — returns a list of craftable entries</li>
 *   <li>{@code listLinks()} — returns a list of linked terminal positions</li>
 *   <li>{@code getLinkCount()} — returns the number of linked terminals</li>
 * </ul>
 */
public final class ComputerCraftCompat {

    private ComputerCraftCompat() {}

    /**
     * Only adds a listener to the mod bus. The peripherals are registered later, when
     * RegisterCapabilitiesEvent fires, not during this call.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ComputerCraftCompat::registerCapabilities);
        SmartStockMod.LOGGER.info("ComputerCraft peripheral support enabled");
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The raw type cast lets one untyped provider fit the registration. The cast inside the
        // lambda holds because this provider is bound only to the stock terminal type. Every face
        // gets the same kind of wrapper.
        event.registerBlockEntity(
            PeripheralCapability.get(),
            (BlockEntityType) ModBlockEntities.STOCK_TERMINAL.get(),
            (be, side) -> new SmartStockPeripheral((StockTerminalBlockEntity) be)
        );
        // A new wrapper is built on each lookup. SmartStockPeripheral.equals compares the wrapped
        // block entity, so wrappers over one block still count as one peripheral.
        event.registerBlockEntity(
            PeripheralCapability.get(),
            (BlockEntityType) ModBlockEntities.WIRELESS_TERMINAL.get(),
            (be, side) -> new SmartStockPeripheral((WirelessTerminalBlockEntity) be)
        );
    }
}
