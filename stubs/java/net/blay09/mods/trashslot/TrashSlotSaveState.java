// Stand-in for TrashSlot's TrashSlotSaveState: keeps the trash slot settings of each screen class.
package net.blay09.mods.trashslot;

import java.util.HashMap;
import java.util.Map;
import net.blay09.mods.trashslot.api.IGuiContainerLayout;
import net.blay09.mods.trashslot.client.ContainerSettings;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public final class TrashSlotSaveState {
    private static final Map<Class<?>, ContainerSettings> SETTINGS = new HashMap<>();

    private TrashSlotSaveState() {
    }

    /**
     * The settings for the screen's class, made on first use from the layout's defaults (with no
     * layout: shown, at the panel's corner).
     */
    public static ContainerSettings getSettings(AbstractContainerScreen<?> screen, IGuiContainerLayout layout) {
        return SETTINGS.computeIfAbsent(screen.getClass(), key -> layout == null
                ? new ContainerSettings(true, 0, 0)
                : new ContainerSettings(layout.isEnabledByDefault(), layout.getDefaultSlotX(screen),
                        layout.getDefaultSlotY(screen)));
    }
}
