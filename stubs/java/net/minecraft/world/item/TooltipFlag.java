// Stand-in for Minecraft 1.21.1's TooltipFlag: the form a tooltip is shown in, as passed to appendHoverText.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
