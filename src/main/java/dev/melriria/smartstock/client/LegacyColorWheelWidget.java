/*
 * Picks one of the sixteen legacy colour codes from a ring of sixteen equal coloured sectors.
 * Rendering and hit testing compute the same ring radii from the widget size, so a click maps to
 * the sector drawn under it. A click inside the ring records the code for the centre swatch and
 * passes it to the callback; clicks in the hole or the margin do nothing. The swatch starts as
 * 'f'.
 */
package dev.melriria.smartstock.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** 16-slot Minecraft color wheel (one section per legacy code 0–f). */
public class LegacyColorWheelWidget extends AbstractWidget {
    /**
     * Index i in COLOR_CODES and in LEGACY_COLORS belongs to the same sector, so both need 16
     * entries in matching order.
     */
    private static final char[] COLOR_CODES = "0123456789abcdef".toCharArray();
    private static final int[] LEGACY_COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
        0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
        0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private final Consumer<Character> onColorPicked;
    /**
     * Drives only the centre swatch and is changed only by a click inside the ring.
     */
    private char lastPicked = 'f';

    public LegacyColorWheelWidget(int x, int y, int size, Consumer<Character> onColorPicked) {
        super(x, y, size, size, Component.empty());
        this.onColorPicked = onColorPicked;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = getX() + width / 2;
        int cy = getY() + height / 2;
        // The outer radius leaves 3 pixels inside the outline, and the inner radius is a third of
        // it but at least 8; a 64-pixel widget gives 29 and 9.
        int outer = Math.min(width, height) / 2 - 3;
        int inner = Math.max(8, outer / 3);

        graphics.renderOutline(getX(), getY(), width, height, isHovered() ? 0xFF3CD0DA : 0xFF2A4A52);

        for (int py = cy - outer; py <= cy + outer; py++) {
            for (int px = cx - outer; px <= cx + outer; px++) {
                // The half-pixel offset measures from each pixel's centre.
                double dx = px - cx + 0.5;
                double dy = py - cy + 0.5;
                double dist = Math.hypot(dx, dy);
                if (dist < inner || dist > outer) {
                    continue;
                }
                int seg = segmentIndex(dx, dy);
                // Filled one pixel at a time, so drawing cost grows with the square of the radius.
                graphics.fill(px, py, px + 1, py + 1, 0xFF000000 | LEGACY_COLORS[seg]);
            }
        }

        // Blanks the largest square inside the hole, so its corners leave the ring's pixels alone,
        // before the swatch of the last picked code is drawn.
        int hole = (int) (inner / Math.sqrt(2.0));
        graphics.fill(cx - hole + 1, cy - hole + 1, cx + hole, cy + hole, 0xFF0C1218);
        int idx = codeIndex(lastPicked);
        graphics.fill(cx - 5, cy - 5, cx + 6, cy + 6, 0xFF000000 | LEGACY_COLORS[idx]);
        graphics.renderOutline(cx - 6, cy - 6, 12, 12, 0xFF3CD0DA);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        char picked = pickCode(mouseX, mouseY);
        // The char 0 from pickCode means the click missed the ring, and then neither the swatch
        // nor the callback is touched.
        if (picked != 0) {
            lastPicked = picked;
            onColorPicked.accept(picked);
        }
    }

    private char pickCode(double mouseX, double mouseY) {
        double cx = getX() + width / 2.0;
        double cy = getY() + height / 2.0;
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        double dist = Math.hypot(dx, dy);
        int outer = Math.min(width, height) / 2 - 3;
        int inner = Math.max(8, outer / 3);
        if (dist < inner || dist > outer) {
            return 0;
        }
        return COLOR_CODES[segmentIndex(dx, dy)];
    }

    private static int segmentIndex(double dx, double dy) {
        // Adding a quarter turn puts angle 0 straight up, since screen y grows downward; sectors
        // then run clockwise, so a point right of the centre gives angle pi/2 and segment 4.
        double angle = Math.atan2(dy, dx) + Math.PI / 2.0;
        // Wraps negative angles into the range 0 to 2 pi.
        if (angle < 0) {
            angle += Math.PI * 2.0;
        }
        int segment = (int) (angle / (Math.PI * 2.0) * 16);
        // Keeps the index within the 16-entry tables should rounding reach the end of the range.
        if (segment >= 16) {
            segment = 15;
        }
        return segment;
    }

    private static int codeIndex(char code) {
        char lower = Character.toLowerCase(code);
        for (int i = 0; i < COLOR_CODES.length; i++) {
            if (COLOR_CODES[i] == lower) {
                return i;
            }
        }
        // Unknown codes fall back to the last entry, 'f'.
        return 15;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
