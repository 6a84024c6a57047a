// Stand-in for Minecraft 1.21.1's Screen: a client GUI screen; for now only the keyboard state it reports.
package net.minecraft.client.gui.screens;

public class Screen {
    /** Whether Control is held; the stand-in's keyboard, set by tests or the host. */
    public static boolean controlDown;

    public static boolean hasControlDown() {
        return controlDown;
    }
}
