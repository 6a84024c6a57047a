// Stand-in for TrashSlot's LayoutManager: keeps the layout registered for each screen class.
package net.blay09.mods.trashslot.client;

import java.util.HashMap;
import java.util.Map;
import net.blay09.mods.trashslot.api.IGuiContainerLayout;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public final class LayoutManager {
    private static final Map<Class<?>, IGuiContainerLayout> LAYOUTS = new HashMap<>();

    private LayoutManager() {
    }

    public static void registerLayout(Class<? extends AbstractContainerScreen<?>> screenClass, IGuiContainerLayout layout) {
        LAYOUTS.put(screenClass, layout);
    }

    /** The layout registered for the screen class, or null. */
    public static IGuiContainerLayout getLayout(Class<?> screenClass) {
        return LAYOUTS.get(screenClass);
    }

    /** The layout registered for the screen's class, or null. */
    public static IGuiContainerLayout getLayout(AbstractContainerScreen<?> screen) {
        return getLayout(screen.getClass());
    }
}
