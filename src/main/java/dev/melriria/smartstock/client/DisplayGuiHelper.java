/*
 * Stateless drawing helpers for the mod's GUI screens, built almost entirely from
 * GuiGraphics.fill. Most elements follow a border-then-body pattern: a rectangle one pixel larger
 * on each side in the border colour, then the body over it, leaving a 1-pixel frame outside the
 * given bounds. Side windows stack a panel, a header band and a close box. The hit-test methods
 * repeat that geometry, so clicks line up with what is drawn.
 */
package dev.melriria.smartstock.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Shared JARVIS-style panel drawing helpers for GUI screens.
 */
public final class DisplayGuiHelper {

    private DisplayGuiHelper() {}

    private static final int COL_CYAN = 0xFF00E8FF;
    private static final int COL_CYAN_DIM = 0xFF5090A8;

    private static final int COL_PANEL = 0xFF101820;
    private static final int COL_SECTION = 0xFF0A1420;
    private static final int COL_FIELD_BG = 0xFF020608;
    private static final int COL_FIELD_BORDER = 0xFF00A8CC;
    private static final int COL_PREVIEW = 0xFF040A10;
    private static final int COL_PREVIEW_BORDER = 0xFF00E8FF;
    private static final int COL_NAV_BG = 0xFF061018;

    /** Outer panel with cyan border and corner brackets. */
    public static void drawJarvisPanel(GuiGraphics g, int x, int y, int w, int h) {
        // This must come before the body fill; reversed, the border would cover the whole panel.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, COL_CYAN);
        g.fill(x, y, x + w, y + h, COL_PANEL);
        drawCornerBrackets(g, x + 2, y + 2, x + w - 2, y + h - 2, COL_CYAN_DIM);
    }

    public static void drawField(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, COL_FIELD_BORDER);
        g.fill(x, y, x + w, y + h, COL_FIELD_BG);
    }

    public static void drawPreviewScreen(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, COL_PREVIEW_BORDER);
        g.fill(x, y, x + w, y + h, COL_PREVIEW);
        drawCornerBrackets(g, x + 2, y + 2, x + w - 2, y + h - 2, COL_CYAN);
    }

    /**
     * JARVIS preview carousel nav (◀ / ▶).
     */
    public static void drawPreviewNavStrip(GuiGraphics g, Font font, int x, int y, int w, int h,
            boolean leftHover, boolean rightHover) {
        final int COL_NAV_BORDER = 0xFF00E8FF;
        g.fill(x, y, x + w, y + h, COL_NAV_BG);
        g.fill(x, y, x + w, y + 1, COL_NAV_BORDER);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF004060);
        final int btnW = 34;
        // A height of h-2 starting at y+1 keeps the strip's top and bottom lines visible above and
        // below the buttons.
        final int btnH = h - 2;
        final int btnY = y + 1;
        int leftX = x + 3;
        // Mirrors the left button with the same 3-pixel margin from the right edge.
        int rightX = x + w - btnW - 3;
        drawNavButton(g, leftX, btnY, btnW, btnH, leftHover);
        drawNavButton(g, rightX, btnY, btnW, btnH, rightHover);
        // Centres text vertically; for example, btnH 18 and lineHeight 9 give an offset of 4.
        int textY = btnY + (btnH - font.lineHeight) / 2;
        g.drawString(font, "◀", leftX + (btnW - font.width("◀")) / 2, textY, COL_NAV_BORDER, false);
        g.drawString(font, "▶", rightX + (btnW - font.width("▶")) / 2, textY, COL_NAV_BORDER, false);
    }

    private static void drawNavButton(GuiGraphics g, int x, int y, int w, int h, boolean hover) {
        int border = hover ? COL_CYAN : COL_CYAN_DIM;
        int fill = hover ? 0xFF184860 : 0xFF0C1828;
        g.fill(x, y, x + w, y + h, fill);
        // These four 1-pixel edges lie inside the button bounds, unlike the other frames, which
        // sit outside their bounds.
        g.fill(x, y, x + w, y + 1, border);
        g.fill(x, y + h - 1, x + w, y + h, border);
        g.fill(x, y, x + 1, y + h, border);
        g.fill(x + w - 1, y, x + w, y + h, border);
    }

    public static void drawSlotFrame(GuiGraphics g, int x, int y, int size) {
        g.fill(x - 1, y - 1, x + size + 1, y + size + 1, COL_FIELD_BORDER);
        g.fill(x, y, x + size, y + size, COL_FIELD_BG);
    }

    public static void drawSection(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, COL_FIELD_BORDER);
        g.fill(x, y, x + w, y + h, COL_SECTION);
        drawCornerBrackets(g, x + 2, y + 2, x + w - 2, y + h - 2, 0xFF306080);
    }

    // ── Floating side windows ──

    public static void drawSideWindow(GuiGraphics g, Font font,
            int x, int y, int w, int h, Component title) {
        drawJarvisPanel(g, x, y, w, h);
        // The header band runs from y+1 to y+16, and a 1-pixel divider sits at y+16.
        g.fill(x + 1, y + 1, x + w - 1, y + 16, COL_NAV_BG);
        g.fill(x + 1, y + 16, x + w - 1, y + 17, COL_FIELD_BORDER);
        g.drawString(font, title, x + 6, y + 5, COL_CYAN, false);
        // The close box is 10x10 with a 4-pixel right margin. sideWindowCloseHit repeats these
        // offsets, so change both together.
        int cx = x + w - 14;
        int cy = y + 3;
        g.fill(cx, cy, cx + 10, cy + 10, 0xFF6B2218);
        g.fill(cx + 1, cy + 1, cx + 9, cy + 9, 0xFFC05040);
        g.drawString(font, "x", cx + 2, cy + 1, 0xFFE8FAFF, false);
    }

    /** Close button hit inside a side-window header (same layout as {@link #drawSideWindow}). */
    public static boolean sideWindowCloseHit(int x, int y, int w, double mx, double my) {
        int cx = x + w - 14;
        int cy = y + 3;
        // Half-open bounds: mx equal to cx+10 is a miss.
        return mx >= cx && mx < cx + 10 && my >= cy && my < cy + 10;
    }

    public static boolean sideWindowHit(int x, int y, int w, int h, double mx, double my) {
        // Covers only the body, not the 1-pixel border drawn outside it.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public static void drawEdgeTab(GuiGraphics g, Font font,
            int x, int y, int w, int h, String label, boolean active, boolean hover) {
        // Active and hovered both get the bright border; only the fill and label colour mark the
        // active tab.
        int border = active ? COL_CYAN : (hover ? COL_CYAN : COL_CYAN_DIM);
        int fill = active ? 0xFF184860 : (hover ? 0xFF102030 : COL_SECTION);
        g.fill(x, y, x + w, y + h, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        int tw = font.width(label);
        // Vertical centring uses a fixed height of 8 rather than font.lineHeight.
        g.drawString(font, label, x + (w - tw) / 2, y + (h - 8) / 2,
                active ? COL_CYAN : 0xFFB8D4E0, false);
    }

    private static void drawCornerBrackets(GuiGraphics g, int l, int t, int r, int b, int color) {
        // The arm length is a fifth of the shorter side, clamped to 4..10. A 100x40 area gives 8,
        // 200x200 gives 10, and a side of 10 gives 4.
        int len = Mth.clamp(Math.min(r - l, b - t) / 5, 4, 10);
        g.fill(l, t, l + len, t + 1, color);
        g.fill(l, t, l + 1, t + len, color);
        // The right and bottom arms use r-1 and b-1, so every arm lies inside the rectangle.
        g.fill(r - len, t, r, t + 1, color);
        g.fill(r - 1, t, r, t + len, color);
        g.fill(l, b - 1, l + len, b, color);
        g.fill(l, b - len, l + 1, b, color);
        g.fill(r - len, b - 1, r, b, color);
        g.fill(r - 1, b - len, r, b, color);
    }
}
