// Stand-in for Minecraft 1.21.1's Font: measures text with a fixed width per character and draws it into a recording buffer.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    /** Every character, whatever its style, is this many GUI pixels wide. */
    private static final int CHAR_WIDTH = 6;

    /** The height of a line of text. */
    public final int lineHeight = 9;

    public Font() {
    }

    /** The width of the text: CHAR_WIDTH per character (code point). */
    public int width(String text) {
        return CHAR_WIDTH * text.codePointCount(0, text.length());
    }

    /** The width of the component's plain text; styles do not change it. */
    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (chars >= text.codePointCount(0, text.length())) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /**
     * Draws the text with its top-left corner at (x, y) through the pose. Into a recording buffer
     * source the plain text is kept with where it lands (see MultiBufferSource.BufferSource
     * .texts()); into any other source nothing is written.
     *
     * @param backgroundColor ARGB of a box behind the text, 0 for none
     * @return the x just after the text
     */
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor,
                           int packedLight) {
        if (bufferSource instanceof MultiBufferSource.BufferSource recording) {
            recording.recordText(text.getString(), x, y, color, shadow, pose, packedLight);
        }
        return (int) x + width(text);
    }

    /** How text drawn in the world meets the blocks around it. */
    public enum DisplayMode {
        /** Hidden behind blocks like any other surface. */
        NORMAL
    }
}
