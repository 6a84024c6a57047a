/*
 * Common entry point for the mod. The constructor attaches the registration methods of ModBlocks,
 * ModItems, ModBlockEntities and ModMenus, plus networking and capabilities, to the mod event bus.
 * It enables the ComputerCraft and AE2 bridges only when those mods are loaded, registers
 * ItemDisplayBlockItem's static listeners on the game bus, and adds the mod's items to the
 * redstone creative tab. Both bridges are reached by reflection, so their classes load only when
 * the other mod is present.
 */
package dev.melriria.smartstock;

import com.mojang.logging.LogUtils;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.block.ModBlocks;
import dev.melriria.smartstock.item.ItemDisplayBlockItem;
import dev.melriria.smartstock.item.ModItems;
import dev.melriria.smartstock.menu.ModMenus;
import dev.melriria.smartstock.network.ModNetworking;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;

@Mod(SmartStockMod.MODID)
public class SmartStockMod {
    public static final String MODID = "smartstock";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Receives the mod event bus; the registrations below are deferred and take effect when the
     * bus fires its registry events.
     */
    public SmartStockMod(IEventBus modEventBus) {
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModNetworking.register(modEventBus);
        ModCapabilities.register(modEventBus);
        registerComputerCraft(modEventBus);
        registerAe2(modEventBus);
        // Static game-bus listeners of ItemDisplayBlockItem
        NeoForge.EVENT_BUS.register(ItemDisplayBlockItem.class);
        modEventBus.addListener(this::addCreative);
    }

    private static void registerAe2(IEventBus modEventBus) {
        if (!ModList.get().isLoaded("ae2")) {
            LOGGER.info("Applied Energistics 2 not present — ME bridge disabled");
            return;
        }
        try {
            // Looked up by name so this class never links against AE2 types; an exception thrown
            // inside register arrives as InvocationTargetException and is caught together with the
            // lookup failures below.
            Class.forName("dev.melriria.smartstock.compat.ae2.Ae2Compat")
                    .getMethod("register", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Failed to enable AE2 integration", e);
        }
    }

    private static void registerComputerCraft(IEventBus modEventBus) {
        if (!ModList.get().isLoaded("computercraft")) {
            LOGGER.info("ComputerCraft not present — peripheral API disabled");
            return;
        }
        try {
            // Same reflective pattern as registerAe2, so ComputerCraft classes are only touched
            // when that mod is loaded.
            Class.forName("dev.melriria.smartstock.compat.cc.ComputerCraftCompat")
                    .getMethod("register", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Failed to enable ComputerCraft integration", e);
        }
    }

    /**
     * Adds thirteen entries, in this order, to the redstone blocks tab only; events for every
     * other tab fall through unchanged.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(ModBlocks.STOCK_TERMINAL_ITEM);
            event.accept(ModBlocks.WIRELESS_TERMINAL_ITEM);
            event.accept(ModBlocks.ITEM_DISPLAY_ITEM);
            event.accept(ModBlocks.CROP_FARMER_ITEM);
            event.accept(ModBlocks.STORAGE_HUB_ITEM);
            event.accept(ModBlocks.WATER_DRAIN_ITEM);
            event.accept(ModBlocks.WATER_FAUCET_ITEM);
            event.accept(ModItems.LINKING_TOOL);
            event.accept(ModItems.RANGE_UPGRADE_COPPER);
            event.accept(ModItems.RANGE_UPGRADE_GOLD);
            event.accept(ModItems.RANGE_UPGRADE_DIAMOND);
            event.accept(ModItems.RANGE_UPGRADE_NETHERITE);
            event.accept(ModItems.ALCHEMY_NOZZLE);
        }
    }
}
