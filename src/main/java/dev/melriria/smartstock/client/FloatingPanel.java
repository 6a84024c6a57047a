/*
 * A movable window rectangle whose public fields callers change directly, e.g. while dragging.
 * open gates both drawing and every hit test. Once dragged is set, place() no longer moves the
 * window, and clamp keeps it 2 px inside the screen. Chrome drawing and the close-button test go
 * to DisplayGuiHelper.
 */
package dev.melriria.smartstock.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class FloatingPanel {
    public int x;
    public int y;
    public final int w;
    public final int h;
    public boolean open;
    public boolean dragged;

    public FloatingPanel(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public void place(int x, int y) {
        if (!dragged) {
            this.x = x;
            this.y = y;
        }
    }

    public void clamp(int screenW, int screenH) {
        // Math.max keeps the upper limit at least 2, so a panel bigger than the screen is pinned
        // at 2 instead of clamping into an inverted range.
        x = Mth.clamp(x, 2, Math.max(2, screenW - w - 2));
        y = Mth.clamp(y, 2, Math.max(2, screenH - h - 2));
    }

    public boolean contains(double mx, double my) {
        return open && mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public boolean titleHit(double mx, double my) {
        // The top 16 px strip, leaving out the rightmost 16 px column.
        return open && mx >= x && mx < x + w - 16 && my >= y && my < y + 16;
    }

    public boolean closeHit(double mx, double my) {
        return open && DisplayGuiHelper.sideWindowCloseHit(x, y, w, mx, my);
    }

    public void draw(GuiGraphics graphics, Font font, Component title) {
        if (!open) {
            return;
        }
        DisplayGuiHelper.drawSideWindow(graphics, font, x, y, w, h, title);
    }
}
