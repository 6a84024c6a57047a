package dev.melriria.smartstock.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/** Shared Jarvis HUD panels and accents. */
public final class JarvisHudRenderer {
    /**
     * A plain white texture, so each quad's colour comes from the vertex colour passed with it.
     */
    private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    /**
     * BEZEL is the inset from the panel edge to the inner frame line; TRIM is the further inset
     * from that line to the screen fill.
     */
    private static final float BEZEL = 0.028f;
    private static final float TRIM = 0.006f;

    private JarvisHudRenderer() {
    }

    /** Full console chrome: outer glow trim, dark bezel, inner frame line, screen fill, corner brackets. */
    public static void drawJarvisPanel(PoseStack poseStack, MultiBufferSource buffer, Direction facing,
            float x0, float y0, float x1, float y1, int light, float partialTick, long gameTime) {
        VertexConsumer solid = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));

        // Glow trim extends 0.003 past every edge at depth 0 with low alpha, so it shows as a thin
        // halo around the bezel.
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                x0 - 0.003f, y0 - 0.003f, x1 + 0.003f, y1 + 0.003f,
                light, 0f, 0, 100, 140, 55);

        // Near-black bezel covering the whole panel, one depth step above the glow.
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, x0, y0, x1, y1,
                light, 0.0003f, 4, 10, 18, 255);

        // For a panel from 0 to 1, the frame line sits at 0.028 to 0.972 and the screen fill at
        // 0.034 to 0.966.
        float innerL = x0 + BEZEL;
        float innerR = x1 - BEZEL;
        float innerB = y0 + BEZEL;
        float innerT = y1 - BEZEL;
        drawFrameLine(poseStack, solid, facing, innerL, innerB, innerR, innerT, light, 0.005f,
                0, 220, 255, 240);

        float screenL = innerL + TRIM;
        float screenR = innerR - TRIM;
        float screenB = innerB + TRIM;
        float screenT = innerT - TRIM;
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                screenL, screenB, screenR, screenT, light, 0.001f, 2, 6, 14, 255);

        // Brackets hug the corners of the screen fill with the default 0.045 arm length.
        drawCornerBrackets(poseStack, solid, facing, screenL, screenB, screenR, screenT, light, 220);
    }

    /** Cyan HUD strip under the title. */
    public static void drawTitleBar(PoseStack poseStack, MultiBufferSource buffer, Direction facing,
            DisplayPanelRenderer.ScreenBounds screen, float barBottom, float barTop, int light, long gameTime) {
        VertexConsumer solid = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        // Translucent strip across the full screen width between the given bottom and top.
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                screen.left(), barBottom, screen.right(), barTop,
                light, 0.0015f, 0, 40, 60, 140);
        // A bright 0.004-high rule along the bar's bottom edge, just above the strip's depth.
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                screen.left(), barBottom,
                screen.right(), barBottom + 0.004f,
                light, 0.002f, 0, 200, 255, 255);
        // Small ticks at both ends, centred on the bar: each 0.015 wide and 0.05 tall, outlined
        // with drawFrameLine's 0.003 stroke.
        float tick = 0.025f;
        float mid = (barBottom + barTop) * 0.5f;
        drawFrameLine(poseStack, solid, facing, screen.left(), mid - tick,
                screen.left() + tick * 0.6f, mid + tick, light, 0.003f, 0, 180, 220, 200);
        drawFrameLine(poseStack, solid, facing, screen.right() - tick * 0.6f, mid - tick,
                screen.right(), mid + tick, light, 0.003f, 0, 180, 220, 200);
    }

    /** Alternating row background with a thin bottom rule. */
    public static void drawRowHighlight(PoseStack poseStack, MultiBufferSource buffer, Direction facing,
            float left, float right, float centerV, float halfH, int light, int rowIndex) {
        VertexConsumer solid = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        float y0 = centerV - halfH;
        float y1 = centerV + halfH;
        // Even rows get alpha 18 and odd rows 28, so adjacent rows differ in shade.
        int alpha = rowIndex % 2 == 0 ? 18 : 28;
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                left, y0, right, y1, light, 0.0013f, 0, 60, 90, alpha);
        // The 0.002-high rule sits at a slightly greater depth than the fill so it stays visible
        // on top of it.
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                left, y0, right, y0 + 0.002f, light, 0.0016f, 0, 140, 180, 50);
    }

    /** Holographic frame behind an item icon. */
    public static void drawIconFrame(PoseStack poseStack, MultiBufferSource buffer, Direction facing,
            float centerU, float centerV, float size, int light) {
        VertexConsumer solid = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        // The frame is 1.1 times the icon size; a size of 0.1 gives a 0.11 square with brackets
        // about 0.025 long.
        float half = size * 0.55f;
        float l = centerU - half;
        float r = centerU + half;
        float b = centerV - half;
        float t = centerV + half;
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                l, b, r, t, light, 0.0019999999f, 0, 80, 110, 80);
        float corner = half * 0.45f;
        drawCornerBrackets(poseStack, solid, facing, l, b, r, t, light, 160, corner);
    }

    /** Bottom nav bar with cyan top rule. */
    public static void drawJarvisNavBar(PoseStack poseStack, MultiBufferSource buffer, Direction facing,
            DisplayPanelRenderer.ScreenBounds screen, DisplayPanelRenderer.NavBar nav, int light, long gameTime) {
        VertexConsumer solid = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        // Mostly opaque fill between the nav bottom and top across the whole screen width.
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                screen.left(), nav.bottom(), screen.right(), nav.top(),
                light, 0.004f, 0, 25, 40, 220);
        // A 0.003 bright rule along the nav top and, below, a fainter 0.002 rule along its bottom,
        // both at a greater depth than the fill.
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                screen.left(), nav.top() - 0.003f,
                screen.right(), nav.top(),
                light, 0.0050000004f, 0, 180, 255, 255);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing,
                screen.left(), nav.bottom(),
                screen.right(), nav.bottom() + 0.002f,
                light, 0.0050000004f, 0, 140, 200, 180);
    }

    private static void drawCornerBrackets(PoseStack poseStack, VertexConsumer solid, Direction facing,
            float l, float b, float r, float t, int light, int alpha) {
        // Default arm length, used for the panel's screen corners.
        drawCornerBrackets(poseStack, solid, facing, l, b, r, t, light, alpha, 0.045f);
    }

    /**
     * Each corner gets an L of two quads starting at that corner: a horizontal arm len long and
     * 0.0045 high, and a vertical arm 0.0045 wide and len high. The colour is fixed cyan and only
     * alpha varies, so brackets of different calls differ only in opacity and size.
     */
    private static void drawCornerBrackets(PoseStack poseStack, VertexConsumer solid, Direction facing,
            float l, float b, float r, float t, int light, int alpha, float len) {
        float thick = 0.0045f;
        float layer = 0.0025f;
        int cr = 0;
        int cg = 240;
        int cb = 255;
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, l, b, l + len, b + thick, light, layer, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, l, b, l + thick, b + len, light, layer, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, r - len, b, r, b + thick, light, layer, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, r - thick, b, r, b + len, light, layer, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, l, t - thick, l + len, t, light, layer, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, l, t - len, l + thick, t, light, layer, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, r - len, t - thick, r, t, light, layer, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, r - thick, t - len, r, t, light, layer, cr, cg, cb, alpha);
    }

    /**
     * Here stroke is the width of the four edge strips, not a depth. Every strip is passed a
     * depth of 0.003, above the screen fill and the title bar it may be drawn over. The vertical
     * strips span the full height, so they overlap the horizontal ones at the corners.
     */
    private static void drawFrameLine(PoseStack poseStack, VertexConsumer solid, Direction facing,
            float l, float b, float r, float t, int light, float stroke, int cr, int cg, int cb, int alpha) {
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, l, b, r, b + stroke, light, 0.003f, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, l, t - stroke, r, t, light, 0.003f, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, l, b, l + stroke, t, light, 0.003f, cr, cg, cb, alpha);
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, r - stroke, b, r, t, light, 0.003f, cr, cg, cb, alpha);
    }
}
