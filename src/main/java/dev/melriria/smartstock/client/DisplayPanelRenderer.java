package dev.melriria.smartstock.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared bezel, trim, and screen quads for display faces.
 */
public final class DisplayPanelRenderer {

    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    /** Vanilla 54-slot container texture. */
    private static final ResourceLocation CONTAINER =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    private static final float BEZEL = 0.028f;
    /** Inner trim width — thin cosmetic seam, not its own bezel. */
    private static final float TRIM = 0.006f;
    private static final float GLOW = 0.005f;

    private DisplayPanelRenderer() {}

    public record ScreenBounds(float left, float right, float bottom, float top) {
        public float width() { return right - left; }
        public float height() { return top - bottom; }
        public float centerU() { return (left + right) * 0.5f; }

        public static ScreenBounds forSize(float w, float h) {
            // This is an equal inset on all four sides. For example, forSize(1, 1) gives left
            // 0.046 and right 0.954, a usable width of 0.908.
            float b = 0.046000004f;
            return new ScreenBounds(b, w - b, b, h - b);
        }
    }

    public record NavBar(float bottom, float top, float centerV) {}

    public static NavBar navBarFor(ScreenBounds screen) {
        // The bar is 11% of the screen height but never below 0.08. For example, a height of 0.908
        // gives about 0.0999, while 0.5 gives 0.055, raised to 0.08. Its bottom sits 1.2% of the
        // height above the screen bottom.
        float nav = Math.max(0.08f, screen.height() * 0.11f);
        float navBottom = screen.bottom() + screen.height() * 0.012f;
        float navTop = navBottom + nav;
        return new NavBar(navBottom, navTop, (navBottom + navTop) * 0.5f);
    }

    /** JARVIS outer panel without animation timing. */
    public static void drawUnifiedPanel(PoseStack pose, MultiBufferSource buffers, Direction face,
                                        float x0, float y0, float x1, float y1, int light) {
        // Without timing, this passes partialTick 0 and gameTime 0.
        drawUnifiedPanel(pose, buffers, face, x0, y0, x1, y1, light, 0f, 0L);
    }

    /** JARVIS outer panel + inner screen. */
    public static void drawUnifiedPanel(PoseStack pose, MultiBufferSource buffers, Direction face,
                                        float x0, float y0, float x1, float y1, int light,
                                        float partialTick, long gameTime) {
        JarvisHudRenderer.drawJarvisPanel(pose, buffers, face, x0, y0, x1, y1, light, partialTick, gameTime);
    }

    /**
     * Nav carousel strip without animation timing.
     */
    public static void drawNavBar(PoseStack pose, MultiBufferSource buffers, Direction face,
                                  ScreenBounds screen, NavBar nav, int packed) {
        drawNavBar(pose, buffers, face, screen, nav, packed, 0L);
    }

    /** JARVIS nav rail. */
    public static void drawNavBar(PoseStack pose, MultiBufferSource buffers, Direction face,
                                  ScreenBounds screen, NavBar nav, int packed, long gameTime) {
        JarvisHudRenderer.drawJarvisNavBar(pose, buffers, face, screen, nav, packed, gameTime);
    }

    /**
     * Per-cell grid panel; full bezel only on the outer edges of the grid.
     */
    public static void drawCellPanel(PoseStack pose, MultiBufferSource buffers, Direction face,
                                     float u0, float v0, float u1, float v1, int packed,
                                     boolean edgeWest, boolean edgeEast, boolean edgeSouth, boolean edgeNorth) {
        // All layers share one buffer. The float argument after packed grows from back to front
        // (0, 0.0005, 0.001, 0.0015, 0.002, 0.003), so keep that order when adding a layer.
        VertexConsumer solid = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        WallAttachRendering.drawColoredQuad(pose, solid, face, u0, v0, u1, v1, packed,
                0f, 0x1E, 0x18, 0x14, 0xFF);

        // Edges shared with a neighbouring cell get only a 0.0024 hairline, so adjacent cells read
        // as one panel. Only outer grid edges get the full BEZEL.
        float bw = edgeWest ? BEZEL : 0.0024f;
        float be = edgeEast ? BEZEL : 0.0024f;
        float bs = edgeSouth ? BEZEL : 0.0024f;
        float bn = edgeNorth ? BEZEL : 0.0024f;
        // The rim is inset by 40% of each side's bezel; on an outer edge that is 0.028*0.4 =
        // 0.0112.
        float ou0 = u0 + bw * 0.4f, ou1 = u1 - be * 0.4f;
        float ov0 = v0 + bs * 0.4f, ov1 = v1 - bn * 0.4f;
        WallAttachRendering.drawColoredQuad(pose, solid, face, ou0, ov0, ou1, ov1, packed,
                0.0005f, 0x80, 0x60, 0x2C, 0xFF);

        // The trim area is inset by the full per-side bezel.
        float tu0 = u0 + bw, tu1 = u1 - be, tv0 = v0 + bs, tv1 = v1 - bn;
        WallAttachRendering.drawColoredQuad(pose, solid, face, tu0, tv0, tu1, tv1, packed,
                0.001f, 0x30, 0x34, 0x3C, 0xFF);

        // The dark screen sits TRIM (0.006) inside the trim on every side, leaving the thin seam.
        float su0 = tu0 + TRIM, su1 = tu1 - TRIM, sv0 = tv0 + TRIM, sv1 = tv1 - TRIM;
        WallAttachRendering.drawColoredQuad(pose, solid, face, su0, sv0, su1, sv1, packed,
                0.0015f, 0x05, 0x08, 0x0E, 0xFF);

        // The glow line runs only along the grid's top edge, GLOW high and partly transparent
        // (alpha 0xC8).
        if (edgeNorth) {
            WallAttachRendering.drawColoredQuad(pose, solid, face, su0, sv1 - GLOW, su1, sv1, packed,
                    0.002f, 0x26, 0xB9, 0xC8, 0xC8);
        }
        // Bolts go only on the grid's two top corners. Each is a 0.044 square centred on the
        // screen corner.
        if (edgeWest && edgeNorth) drawBolt(pose, solid, face, su0, sv1, packed);
        if (edgeEast && edgeNorth) drawBolt(pose, solid, face, su1, sv1, packed);
    }

    private static void drawBolt(PoseStack pose, VertexConsumer solid, Direction face,
                                 float u, float v, int packed) {
        float s = 0.022f;
        WallAttachRendering.drawColoredQuad(pose, solid, face, u - s, v - s, u + s, v + s, packed,
                0.003f, 0x34, 0xC3, 0xD2, 0xE6);
    }

    /** Vanilla chest GUI background — top band, middle rows, bottom band. */
    public static void blitVanillaContainer(GuiGraphics g, int x, int y, int w, int h) {
        // The sheet is 256x256 and the panel on it 222 rows high. The top band is rows 0..16 and
        // the bottom band is the panel's last 17 rows (205..221).
        int tex = 222;
        int edge = 17;
        g.blit(CONTAINER, x, y, 0, 0, w, edge, 256, 256);
        int mid = h - edge * 2;
        // The middle is skipped when h ≤ 34. Below 34, the bottom band overlaps the top band.
        if (mid > 0) g.blit(CONTAINER, x, y + edge, 0, edge, w, mid, 256, 256);
        g.blit(CONTAINER, x, y + h - edge, 0, tex - edge, w, edge, 256, 256);
    }
}
