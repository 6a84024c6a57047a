// Stand-in for Minecraft 1.21.1's FormattedCharSequence: text laid out for drawing; the stand-in keeps its plain text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** The plain text this sequence draws, left to right. */
    String getString();
}
