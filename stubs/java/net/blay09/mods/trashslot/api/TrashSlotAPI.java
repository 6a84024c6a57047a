// Stand-in for TrashSlot's TrashSlotAPI: registers screen layouts with the layout manager.
package net.blay09.mods.trashslot.api;

import net.blay09.mods.trashslot.client.LayoutManager;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public final class TrashSlotAPI {
    private TrashSlotAPI() {
    }

    /** Screens of this class place the trash slot by this layout. */
    public static void registerLayout(Class<? extends AbstractContainerScreen<?>> screenClass, IGuiContainerLayout layout) {
        LayoutManager.registerLayout(screenClass, layout);
    }
}
