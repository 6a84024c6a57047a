/*
 * A 4x4 grid of colour cells: it draws each cell from the code and RGB tables with a frame around
 * the grid, and turns a click into a colour code that it stores and passes to the callback. The
 * stored code is shared with rendering, which draws a white outline on the selected cell.
 */
package dev.melriria.smartstock.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** 16-cell clickable palette grid for the text/border colour (codes 0-f). */
public class ColorPaletteWidget extends AbstractWidget {

    /** Order of the Minecraft colour codes (0-f) */
    public static final char[] COLOR_CODES = "0123456789abcdef".toCharArray();

    /** RGB values for each code */
    public static final int[] LEGACY_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
            0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
            0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private static final int CELL = 16;
    private static final int GAP = 1;
    /**
     * Four 16-pixel cells plus three 1-pixel gaps; the widget uses this for both width and height.
     */
    public static final int SIZE = 4 * CELL + 3 * GAP; // 67

    private final Consumer<Character> onColorPicked;
    /**
     * Starts at 'f', so the white cell is outlined before any click; only onClick changes it.
     */
    private char lastPicked = 'f';

    public ColorPaletteWidget(int x, int y, Consumer<Character> onColorPicked) {
        super(x, y, SIZE, SIZE, Component.empty());
        this.onColorPicked = onColorPicked;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // border
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, 0xFF00A8CC);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF061018);

        for (int i = 0; i < 16; i++) {
            int col = i % 4;
            int row = i / 4;
            int cx = getX() + col * (CELL + GAP);
            int cy = getY() + row * (CELL + GAP);
            int rgb = 0xFF000000 | LEGACY_COLORS[i];

            graphics.fill(cx, cy, cx + CELL, cy + CELL, rgb);

            // The selection outline wins over hover, so a hovered selected cell keeps its white
            // outline.
            if (COLOR_CODES[i] == lastPicked) {
                graphics.renderOutline(cx, cy, CELL, CELL, 0xFFFFFFFF);
            } else if (mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL) {
                graphics.renderOutline(cx, cy, CELL, CELL, 0xFF00E8FF);
            }
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The cast truncates the offset divided by the 17-pixel stride: an offset of 50 gives
        // 2.94, so column 2, and a gap pixel at offset 16 gives 0.94, so column 0.
        int col = (int) ((mouseX - getX()) / (CELL + GAP));
        int row = (int) ((mouseY - getY()) / (CELL + GAP));
        
        // An offset of 68 or more gives column or row 4, which this rejects, so the index stays
        // within 0..15.
        if (col >= 0 && col <= 3 && row >= 0 && row <= 3) {
            // Row-major, matching renderWidget. For example, row 2, column 1 gives index 9 and
            // code '9'.
            int index = row * 4 + col;
            lastPicked = COLOR_CODES[index];
            onColorPicked.accept(lastPicked);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
