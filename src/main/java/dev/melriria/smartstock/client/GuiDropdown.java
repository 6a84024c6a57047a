/*
 * A left-click dropdown: a field that shows closedLabel and a toggle arrow, and below it a list of
 * options whose enabled rows report their index to onPick. Drawing is split so the caller can draw
 * the open list after other widgets and have it overlay them. A click on the field toggles the
 * list. A click on a row selects it if enabled and then closes the list, and any other click
 * closes the list without being consumed.
 */
package dev.melriria.smartstock.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiDropdown {
    private static final int COL_BG = 0xFF061018;
    private static final int COL_BORDER = 0xFF00A8CC;
    private static final int COL_HOVER = 0xFF0A3040;
    private static final int COL_TEXT = 0xFFE8FAFF;
    private static final int COL_MUTED = 0xFF6090A8;
    private static final int ROW = 16;

    public record Option(Component label, boolean enabled) {}

    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final IntConsumer onPick;
    private final List<Option> options = new ArrayList<>();
    /**
     * Not tied to any option; callers update it themselves after a pick.
     */
    private Component closedLabel = Component.empty();
    private boolean open;
    private int hover = -1;

    public GuiDropdown(int x, int y, int w, int h, IntConsumer onPick) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.onPick = onPick;
    }

    public void setClosedLabel(Component label) {
        this.closedLabel = label;
    }

    public void setOptions(List<Option> next) {
        options.clear();
        options.addAll(next);
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        hover = -1;
    }

    public void renderClosed(GuiGraphics graphics, Font font) {
        DisplayGuiHelper.drawField(graphics, x, y, w, h);
        graphics.drawString(font, closedLabel, x + 4, y + (h - 8) / 2, COL_TEXT, false);
        // The arrow reflects the open state.
        graphics.drawString(font, open ? "▲" : "▼", x + w - 10, y + (h - 8) / 2, COL_MUTED, false);
    }

    public void renderOpen(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
        if (!open) {
            return;
        }
        // The list stays at least one row tall even with no options.
        int listH = Math.max(ROW, options.size() * ROW);
        // Starts 1 px below the field, leaving room for the list's 1 px border.
        int top = y + h + 1;
        graphics.fill(x - 1, top - 1, x + w + 1, top + listH + 1, COL_BORDER);
        graphics.fill(x, top, x + w, top + listH, COL_BG);
        hover = -1;
        for (int i = 0; i < options.size(); i++) {
            int oy = top + i * ROW;
            boolean over = mouseX >= x && mouseX < x + w && mouseY >= oy && mouseY < oy + ROW;
            // Only enabled rows get a hover highlight or set hover.
            if (over && options.get(i).enabled()) {
                hover = i;
                graphics.fill(x, oy, x + w, oy + ROW, COL_HOVER);
            }
            int color = options.get(i).enabled() ? COL_TEXT : COL_MUTED;
            graphics.drawString(font, options.get(i).label(), x + 4, oy + 4, color, false);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Non-left clicks are ignored and leave the list open.
        if (button != 0) {
            return false;
        }
        if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h) {
            open = !open;
            return true;
        }
        if (open) {
            int top = y + h + 1;
            for (int i = 0; i < options.size(); i++) {
                int oy = top + i * ROW;
                if (mouseX >= x && mouseX < x + w && mouseY >= oy && mouseY < oy + ROW) {
                    // A disabled row still closes the list and consumes the click, but nothing is
                    // picked.
                    if (options.get(i).enabled()) {
                        onPick.accept(i);
                    }
                    close();
                    return true;
                }
            }
            // A click outside both field and list closes it but returns false, letting other
            // widgets handle the same click.
            close();
            return false;
        }
        return false;
    }
}
