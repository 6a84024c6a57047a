/*
 * Hides the Trash Slot mod's slot on ItemDisplayScreen by registering one fixed layout for that
 * screen. register hooks onClientSetup on the mod event bus, and that handler defers the layout
 * registration with enqueueWork. The layout turns the slot off by default, gives it no snap points
 * and parks it far off-screen.
 */
package dev.melriria.smartstock.compat;

import dev.melriria.smartstock.menu.ItemDisplayScreen;

import java.util.List;

import net.blay09.mods.trashslot.api.IGuiContainerLayout;
import net.blay09.mods.trashslot.api.SlotRenderStyle;
import net.blay09.mods.trashslot.api.Snap;
import net.blay09.mods.trashslot.api.TrashSlotAPI;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Compat with the Trash Slot mod: registers a layout for the item display
 * screen that keeps the trash slot disabled and out of view.
 */
public final class TrashSlotCompat {

    // Collides with the whole screen and sits far off-screen, so the slot never shows.
    private static final IGuiContainerLayout HIDDEN = new IGuiContainerLayout() {
        // A 10000-square area from the origin covers any realistic screen, so the slot collides
        // everywhere.
        public List<Rect2i> getCollisionAreas(AbstractContainerScreen<?> screen) {
            return List.of(new Rect2i(0, 0, 10000, 10000));
        }

        public List<Snap> getSnaps(AbstractContainerScreen<?> screen, SlotRenderStyle style) {
            // With no snap points, the slot has nowhere on the screen to attach.
            return List.of();
        }

        public SlotRenderStyle getSlotRenderStyle(AbstractContainerScreen<?> screen, int mouseX, int mouseY) {
            return SlotRenderStyle.LONE;
        }

        public int getDefaultSlotX(AbstractContainerScreen<?> screen) {
            // The default position of -10000 on both axes places the slot well outside the visible
            // area.
            return -10000;
        }

        public int getDefaultSlotY(AbstractContainerScreen<?> screen) {
            return -10000;
        }

        public boolean isEnabledByDefault() {
            // The slot starts disabled for this screen.
            return false;
        }

        public int getSlotOffsetX(AbstractContainerScreen<?> screen, SlotRenderStyle style) {
            return 0;
        }

        public int getSlotOffsetY(AbstractContainerScreen<?> screen, SlotRenderStyle style) {
            return 0;
        }
    };

    private TrashSlotCompat() {}

    public static void register(IEventBus modBus) {
        // This must be given the mod event bus; client setup events are only posted there.
        modBus.addListener(TrashSlotCompat::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread, after the parallel setup stage.
        event.enqueueWork(() -> TrashSlotAPI.registerLayout(ItemDisplayScreen.class, HIDDEN));
    }
}
