// Stand-in for Minecraft 1.21.1's NarrationElementOutput: where a widget tells the narrator about itself; the stand-in has no narrator.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
