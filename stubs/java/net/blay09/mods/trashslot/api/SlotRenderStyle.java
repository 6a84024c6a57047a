// Stand-in for TrashSlot's SlotRenderStyle: how the trash slot is drawn against the screen.
package net.blay09.mods.trashslot.api;

public enum SlotRenderStyle {
    /** A slot on its own, not attached to the screen's edge. */
    LONE
}
