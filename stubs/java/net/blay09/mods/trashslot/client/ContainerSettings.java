// Stand-in for TrashSlot's ContainerSettings: whether the trash slot shows on a screen, and where.
package net.blay09.mods.trashslot.client;

public class ContainerSettings {
    private boolean enabled;
    private int slotX;
    private int slotY;

    public ContainerSettings(boolean enabled, int slotX, int slotY) {
        this.enabled = enabled;
        this.slotX = slotX;
        this.slotY = slotY;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getSlotX() {
        return slotX;
    }

    public void setSlotX(int slotX) {
        this.slotX = slotX;
    }

    public int getSlotY() {
        return slotY;
    }

    public void setSlotY(int slotY) {
        this.slotY = slotY;
    }
}
