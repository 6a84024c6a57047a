// Stand-in for TrashSlot's IGuiContainerLayout: where a container screen lets the trash slot sit.
package net.blay09.mods.trashslot.api;

import java.util.List;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiContainerLayout {
    /** Areas of the screen the trash slot must not overlap. */
    List<Rect2i> getCollisionAreas(AbstractContainerScreen<?> screen);

    /** Edge positions the slot can snap to. */
    List<Snap> getSnaps(AbstractContainerScreen<?> screen, SlotRenderStyle style);

    SlotRenderStyle getSlotRenderStyle(AbstractContainerScreen<?> screen, int mouseX, int mouseY);

    /** The slot's x before the player moves it. */
    int getDefaultSlotX(AbstractContainerScreen<?> screen);

    /** The slot's y before the player moves it. */
    int getDefaultSlotY(AbstractContainerScreen<?> screen);

    /** Whether the slot shows on this screen until the player switches it. */
    boolean isEnabledByDefault();

    int getSlotOffsetX(AbstractContainerScreen<?> screen, SlotRenderStyle style);

    int getSlotOffsetY(AbstractContainerScreen<?> screen, SlotRenderStyle style);
}
