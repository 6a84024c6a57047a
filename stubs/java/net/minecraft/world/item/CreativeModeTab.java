// Stand-in for Minecraft 1.21.1's CreativeModeTab: a tab of the creative inventory, named by its key.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
