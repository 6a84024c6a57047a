package dev.melriria.smartstock;

import dev.melriria.smartstock.block.ModBlockEntities;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Item-handler capabilities of the mod's own block entities.
 */
public final class ModCapabilities {
    private ModCapabilities() {
    }

    /**
     * The providers are added when RegisterCapabilitiesEvent fires, after the block-entity types
     * exist.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ModCapabilities::registerCapabilities);
    }

    /**
     * The storage hub's 9-slot buffer is its item handler on every side, so hoppers, terminals and
     * other storage users can reach it.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.STORAGE_HUB.get(),
                (hub, side) -> hub.getInventory());
    }
}
