// Stand-in for Minecraft 1.21.1's TooltipFlag: whether a tooltip is shown in advanced form (F3+H).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
