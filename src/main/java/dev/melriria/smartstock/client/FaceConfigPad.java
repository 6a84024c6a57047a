/*
 * A 3×3 grid of clickable lettered cells, each 18 px with 2 px gaps, placed by each Cell's col and
 * row rather than its list order. Callers supply cells through setCells and call render every
 * frame. render recomputes the hovered index that hoverTip later reads. mouseClicked reports the
 * list index of the hit cell to onPick when that cell is enabled.
 */
package dev.melriria.smartstock.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class FaceConfigPad {
    public static final int CELL = 18;
    public static final int GAP = 2;
    /**
     * 3 * 18 + 2 * 2 = 58 px square.
     */
    public static final int SIZE = CELL * 3 + GAP * 2;

    /**
     * Fill and border pairs for building Cell values; inside this class only COL_HOVER is read.
     */
    public static final int COL_ON = 0xFF1A6B4A;
    public static final int COL_ON_BORDER = 0xFF3DFF9A;
    public static final int COL_OFF = 0xFF6B2218;
    public static final int COL_OFF_BORDER = 0xFFC05040;
    public static final int COL_IDLE = 0xFF142028;
    public static final int COL_IDLE_BORDER = 0xFF3A6070;
    public static final int COL_EMPTY = 0xFF0A1014;
    public static final int COL_EMPTY_BORDER = 0xFF2A3038;
    public static final int COL_HOVER = 0x66FFFFFF;

    /**
     * col and row 0 to 2 fit inside SIZE; letter is centered in the cell, tip is returned while
     * hovered, and enabled controls whether clicks reach onPick.
     */
    public record Cell(int col, int row, String letter, Component tip, int fill, int border, boolean enabled) {}

    private int x;
    private int y;
    private final IntConsumer onPick;
    private final List<Cell> cells = new ArrayList<>();
    /**
     * List index of the cell under the mouse at the last render, or -1 when there is none.
     */
    private int hover = -1;

    public FaceConfigPad(int x, int y, IntConsumer onPick) {
        this.x = x;
        this.y = y;
        this.onPick = onPick;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the new elements into the pad's own list; hover may point at an old index until the
     * next render, so hoverTip bounds-checks it.
     */
    public void setCells(List<Cell> next) {
        cells.clear();
        cells.addAll(next);
    }

    public int getX() { return x; }
    public int getY() { return y; }

    public void render(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
        // Reset every frame; if cells overlap, the last one in the list wins.
        hover = -1;
        // A 1 px cyan frame drawn first, then the dark pad background over its inside.
        graphics.fill(x - 1, y - 1, x + SIZE + 1, y + SIZE + 1, 0xFF00A8CC);
        graphics.fill(x, y, x + SIZE, y + SIZE, 0xFF061018);
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            int cx = cellX(cell.col);
            int cy = cellY(cell.row);
            boolean over = mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL;
            if (over) {
                hover = i;
            }
            graphics.fill(cx, cy, cx + CELL, cy + CELL, cell.border);
            graphics.fill(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, cell.fill);
            if (over) {
                graphics.fill(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, COL_HOVER);
            }
            int tw = font.width(cell.letter);
            // Centers the letter on the assumption of an 8 px glyph height.
            graphics.drawString(font, cell.letter, cx + (CELL - tw) / 2, cy + (CELL - 8) / 2, 0xFFE8FAFF, false);
        }
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE;
    }

    /**
     * Returns true for any click inside the pad, even on a gap or a disabled cell, so such clicks
     * are consumed; when cells overlap, the first match in the list is picked.
     */
    public boolean mouseClicked(double mouseX, double mouseY) {
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            int cx = cellX(cell.col);
            int cy = cellY(cell.row);
            if (mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL) {
                if (cell.enabled) {
                    onPick.accept(i);
                }
                return true;
            }
        }
        return mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE;
    }

    public Component hoverTip() {
        return (hover >= 0 && hover < cells.size()) ? cells.get(hover).tip : null;
    }

    private int cellX(int col) {
        // e.g. col 2 gives x + 40.
        return x + col * (CELL + GAP);
    }

    private int cellY(int row) {
        return y + row * (CELL + GAP);
    }
}
