/*
 * Client-side entry point and event hub for the mod. The constructor runs only on the client dist
 * and optionally hooks TrashSlot through reflection. The static handlers, subscribed through the
 * annotation, bind each of six menu types to its screen factory and three block entity types to
 * their renderers. Two lowest-priority screen hooks let ItemDisplayScreen adjust widgets after
 * init and paint over the trash slot after each frame is drawn. Screens of any other type pass
 * through these hooks untouched.
 */
package dev.melriria.smartstock;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.client.ItemDisplayRenderer;
import dev.melriria.smartstock.client.WaterFaucetRenderer;
import dev.melriria.smartstock.client.WirelessTerminalRenderer;
import dev.melriria.smartstock.menu.CropFarmerMenu;
import dev.melriria.smartstock.menu.CropFarmerScreen;
import dev.melriria.smartstock.menu.ItemDisplayMenu;
import dev.melriria.smartstock.menu.ItemDisplayScreen;
import dev.melriria.smartstock.menu.ModMenus;
import dev.melriria.smartstock.menu.StockTerminalMenu;
import dev.melriria.smartstock.menu.StockTerminalScreen;
import dev.melriria.smartstock.menu.StorageHubMenu;
import dev.melriria.smartstock.menu.StorageHubScreen;
import dev.melriria.smartstock.menu.WirelessTerminalMenu;
import dev.melriria.smartstock.menu.WirelessTerminalScreen;
import dev.melriria.smartstock.menu.WirelessUpgradeMenu;
import dev.melriria.smartstock.menu.WirelessUpgradeScreen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@Mod(value = SmartStockMod.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = SmartStockMod.MODID, value = Dist.CLIENT)
public class SmartStockClient {

    /**
     * Receives the mod event bus so the TrashSlot bridge can add its own listeners; when TrashSlot
     * is not loaded nothing further happens.
     */
    public SmartStockClient(IEventBus modEventBus) {
        if (!ModList.get().isLoaded("trashslot")) {
            return;
        }
        // Check that the TrashSlot API class exists before loading the bridge class; any failure,
        // including linkage errors, is caught as Throwable, logged, and the hook is skipped.
        try {
            Class.forName("net.blay09.mods.trashslot.api.IGuiContainerLayout");
            // The bridge is named only as a string, so its TrashSlot references are linked just
            // when this line runs; register is static, hence the null receiver for invoke.
            Class.forName("dev.melriria.smartstock.compat.TrashSlotCompat")
                    .getMethod("register", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (Throwable t) {
            // The failure is logged at info level and construction simply continues without the
            // hook.
            SmartStockMod.LOGGER.info("TrashSlot found, API mismatch, skip slot hide hook");
        }
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each lambda mirrors the screen constructor, taking the open menu, the player's inventory
        // and the title, and is called on the client whenever a menu of that type is opened.
        event.register(ModMenus.STOCK_TERMINAL.get(), (StockTerminalMenu menu, Inventory inv, Component title) -> new StockTerminalScreen(menu, inv, title));
        event.register(ModMenus.WIRELESS_TERMINAL.get(), (WirelessTerminalMenu menu, Inventory inv, Component title) -> new WirelessTerminalScreen(menu, inv, title));
        event.register(ModMenus.WIRELESS_UPGRADES.get(), (WirelessUpgradeMenu menu, Inventory inv, Component title) -> new WirelessUpgradeScreen(menu, inv, title));
        event.register(ModMenus.ITEM_DISPLAY.get(), (ItemDisplayMenu menu, Inventory inv, Component title) -> new ItemDisplayScreen(menu, inv, title));
        event.register(ModMenus.CROP_FARMER.get(), (CropFarmerMenu menu, Inventory inv, Component title) -> new CropFarmerScreen(menu, inv, title));
        event.register(ModMenus.STORAGE_HUB.get(), (StorageHubMenu menu, Inventory inv, Component title) -> new StorageHubScreen(menu, inv, title));
    }

    /**
     * Runs at LOWEST priority, after other mods' init handlers, so the item-display screen can
     * manage widgets those handlers added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenInitPost(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof ItemDisplayScreen screen) {
            screen.manageExternalUtilWidgets();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof ItemDisplayScreen screen) {
            // Repeated after each rendered frame, not only after init, so the screen gets another
            // pass at external widgets every frame.
            screen.manageExternalUtilWidgets();
            // Paint the trash slot cover as the last thing in the frame.
            screen.coverModpackTrashSlot(event.getGuiGraphics());
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference serves as the renderer provider; the other four block entity
        // types declared in ModBlockEntities get no renderer here.
        event.registerBlockEntityRenderer(ModBlockEntities.WIRELESS_TERMINAL.get(), WirelessTerminalRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ITEM_DISPLAY.get(), ItemDisplayRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.WATER_FAUCET.get(), WaterFaucetRenderer::new);
    }
}
