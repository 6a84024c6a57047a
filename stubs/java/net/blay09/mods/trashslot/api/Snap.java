// Stand-in for TrashSlot's Snap: an edge position the trash slot can snap to.
package net.blay09.mods.trashslot.api;

public class Snap {
}
