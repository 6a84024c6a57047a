/*
 * Draws text, page labels, page-button parts and icon-plus-label rows onto a block face, working
 * in a face-local U/V layout space bounded by a ScreenBounds. The public text methods first fit
 * the text to a width, scaling it down only when it overflows. They then keep its center inside
 * the bounds and mirror the U coordinate on south and west faces. Last, they hand off to private
 * helpers that push a pose at the face point, rotate it outward, draw and pop. Text is drawn
 * full-bright through the font's batched renderer, and endTextBatches flushes those default-font
 * batches.
 */
package dev.melriria.smartstock.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Shared face-space drawing for display block entities.
 * Ensures mirrored wall text reads like the on-screen GUI (J/D, labels, buttons).
 */
public final class DisplayRenderHelper {
    private static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    /**
     * Passed as the last argument to translateToFacePoint for every text and icon drawn here; it
     * is larger than the 0.005 and 0.0052 values the button quads pass to drawColoredQuad.
     */
    private static final float CONTENT_LAYER = 0.012F;
    /** Forward offset applied after rotating to face outward. */
    private static final float CONTENT_OUTSET = 0.006F;

    private DisplayRenderHelper() {
    }

    /** Faces where +U maps to world −U (left/right swapped on the wall). */
    public static boolean mirrorHorizontal(Direction facePlane) {
        return facePlane == Direction.SOUTH || facePlane == Direction.WEST;
    }

    /**
     * Reflects a layout U about the middle of the bounds, e.g. left 0.1, right 0.9, U 0.2 gives
     * 0.8; on other faces the value is returned unchanged.
     */
    public static float mirrorCenterU(Direction facePlane, DisplayPanelRenderer.ScreenBounds bounds, float layoutU) {
        if (!mirrorHorizontal(facePlane)) {
            return layoutU;
        }
        return bounds.left() + bounds.right() - layoutU;
    }

    /**
     * Returns the drawn width in block units: the base scale is sizeMul/9 per font pixel, shrunk
     * by fitScale if the text is wider than maxWidth, e.g. sizeMul 0.1 and 90 px give width 1.0,
     * and maxWidth 0.5 cuts it to 0.5.
     */
    public static float measureFittedWidth(Font font, Component text, float sizeMul, float maxWidth) {
        // Blank text is treated as taking no width, so callers lay out nothing for it.
        if (text.getString().isBlank()) {
            return 0.0F;
        }
        float blockScale = sizeMul / 9.0F;
        // At least 1 px, so the width stays above zero for the scale division in fitScale.
        int pxWidth = Math.max(1, font.width(text));
        float blockWidth = pxWidth * blockScale;
        // A floor of 0.04 keeps a zero or negative limit from shrinking the text to nothing.
        float safeWidth = Math.max(0.04F, maxWidth);
        blockScale = fitScale(blockScale, blockWidth, safeWidth);
        return pxWidth * blockScale;
    }

    /**
     * Same fit as measureFittedWidth but returns the scale itself and does not special-case blank
     * text.
     */
    public static float fittedBlockScale(Font font, Component text, float sizeMul, float maxWidth) {
        float blockScale = sizeMul / 9.0F;
        int pxWidth = Math.max(1, font.width(text));
        return fitScale(blockScale, pxWidth * blockScale, Math.max(0.04F, maxWidth));
    }

    /**
     * Draw text centered at layout space ({@code layoutCenterU}, {@code layoutV}), then mirror on U for the wall.
     */
    public static void drawStyledText(PoseStack poseStack, MultiBufferSource buffer, Font font, Direction facePlane,
            Direction outward, Component text, float layoutCenterU, float layoutV, float sizeMul, int color,
            boolean verticalCenter, DisplayPanelRenderer.ScreenBounds bounds, float maxWidth, boolean shadow) {
        if (text.getString().isBlank()) {
            return;
        }
        // pxWidth and blockScale are computed separately, so pxWidth * blockScale gives the final
        // width in block units.
        int pxWidth = Math.max(1, font.width(text));
        // The limit never exceeds 94% of the bounds width, e.g. bounds width 1.0 and maxWidth 2.0
        // give 0.94.
        float safeWidth = Math.max(0.04F, Math.min(maxWidth, bounds.width() * 0.94F));
        float blockScale = fittedBlockScale(font, text, sizeMul, safeWidth);
        float blockWidth = pxWidth * blockScale;
        float half = blockWidth * 0.5F;
        // Clamping happens in layout space, before mirroring, so both text edges stay 0.008 inside
        // the bounds on every face.
        float clampedCenter = Mth.clamp(layoutCenterU, bounds.left() + half + 0.008F, bounds.right() - half - 0.008F);
        float faceU = mirrorCenterU(facePlane, bounds, clampedCenter);
        drawFaceText(poseStack, buffer, font, facePlane, outward, faceU, layoutV, blockScale, text, color,
                verticalCenter, pxWidth, shadow);
    }

    public static void drawPageLabel(PoseStack poseStack, MultiBufferSource buffer, Font font, Direction facePlane,
            Direction outward, int page, int pageCount, float centerU, float centerV, float sizeMul,
            DisplayPanelRenderer.ScreenBounds bounds) {
        // Renders as e.g. "3 / 7", vertically centered in cyan without shadow, limited to 32% of
        // the bounds width.
        Component text = Component.literal(page + " / " + pageCount);
        drawStyledText(poseStack, buffer, font, facePlane, outward, text, centerU, centerV, sizeMul, 0xFF00E8FF, true,
                bounds, bounds.width() * 0.32F, false);
    }

    public static void drawJarvisPageButtonBackground(PoseStack poseStack, MultiBufferSource buffer, Direction facing,
            float centerU, float centerV, float btnH, int light, DisplayPanelRenderer.ScreenBounds bounds) {
        // Button width is 1.55 times its height; the center is clamped so the button stays 0.014
        // inside each bound.
        float btnW = btnH * 1.55F;
        float minU = bounds.left() + 0.014F;
        float maxU = bounds.right() - 0.014F;
        float center = Mth.clamp(centerU, minU + btnW * 0.5F, maxU - btnW * 0.5F);
        float x0 = center - btnW * 0.5F;
        float y0 = centerV - btnH * 0.5F;
        float x1 = center + btnW * 0.5F;
        float y1 = centerV + btnH * 0.5F;
        // Both quads come from the same white-texture buffer, so their look depends only on the
        // values passed to drawColoredQuad.
        VertexConsumer solid = buffer.getBuffer(
                RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/misc/white.png")));
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, x0, y0, x1, y1, light, 0.005F, 0, 35, 60, 210);
        // Second quad is inset 0.002 on every side and given a slightly larger layer value than
        // the first.
        WallAttachRendering.drawColoredQuad(poseStack, solid, facing, x0 + 0.002F, y0 + 0.002F, x1 - 0.002F,
                y1 - 0.002F, light, 0.0052F, 0, 90, 130, 240);
    }

    public static void drawJarvisPageButtonArrow(PoseStack poseStack, MultiBufferSource buffer, Font font,
            Direction facePlane, Direction outward, float centerU, float centerV, boolean left, float btnH,
            DisplayPanelRenderer.ScreenBounds bounds) {
        // Picks a left- or right-pointing triangle glyph; it is sized at 0.62 of the button height
        // and may be up to 1.2 heights wide.
        Component arrow = Component.literal(left ? "\u25c0" : "\u25b6");
        drawStyledText(poseStack, buffer, font, facePlane, outward, arrow, centerU, centerV, btnH * 0.62F, 0xFFE8FFFF,
                true, bounds, btnH * 1.2F, false);
    }

    public static void drawIconAndLabel(PoseStack poseStack, MultiBufferSource buffer, Font font, Direction facePlane,
            Direction outward, TextureAtlasSprite sprite, int r, int g, int b, Component label, float rowLeft,
            float rowCenterV, float iconSize, float gap, float textSizeMul, int textColor, boolean shadow,
            DisplayPanelRenderer.ScreenBounds bounds, float maxTextW) {
        // Text width is measured first because the label's center depends on it, e.g. rowLeft 0.1,
        // iconSize 0.1, gap 0.02 and textW 0.3 put the icon center at 0.15 and the text center at
        // 0.37.
        float textW = measureFittedWidth(font, label, textSizeMul, maxTextW);
        float iconCenter = rowLeft + iconSize * 0.5F;
        float textCenter = rowLeft + iconSize + gap + textW * 0.5F;
        // Each center is mirrored on its own, so on south and west faces the icon and label swap
        // sides in face coordinates while the row keeps its layout order.
        float faceIconU = mirrorCenterU(facePlane, bounds, iconCenter);
        float faceTextU = mirrorCenterU(facePlane, bounds, textCenter);

        // The icon is drawn even when the label is blank; unlike drawStyledText, the label center
        // is not clamped to the bounds.
        drawFaceIcon(poseStack, buffer, facePlane, outward, faceIconU, rowCenterV, iconSize, sprite, r, g, b);

        if (!label.getString().isBlank()) {
            int pxWidth = Math.max(1, font.width(label));
            float blockScale = fittedBlockScale(font, label, textSizeMul, maxTextW);
            drawFaceText(poseStack, buffer, font, facePlane, outward, faceTextU, rowCenterV, blockScale, label,
                    textColor, true, pxWidth, shadow);
        }
    }

    private static void pushContentPose(PoseStack poseStack, Direction facePlane, Direction outward, float faceU,
            float faceV) {
        // The outward rotation comes after the move to the face point, and the outset translate
        // comes after the rotation, so CONTENT_OUTSET moves along the rotated Z axis. Callers must
        // push the pose first and pop it afterwards.
        WallAttachRendering.translateToFacePoint(poseStack, facePlane, faceU, faceV, CONTENT_LAYER);
        poseStack.mulPose(Axis.YP.rotationDegrees(-outward.toYRot()));
        poseStack.translate(0.0F, 0.0F, CONTENT_OUTSET);
    }

    private static void drawFaceText(PoseStack poseStack, MultiBufferSource buffer, Font font, Direction facePlane,
            Direction outward, float faceU, float faceV, float blockScale, Component text, int color,
            boolean verticalCenter, int pxWidth, boolean shadow) {
        poseStack.pushPose();
        pushContentPose(poseStack, facePlane, outward, faceU, faceV);
        // Negative Y scale flips the font's downward-growing Y axis so glyphs stand upright on the
        // face.
        poseStack.scale(blockScale, -blockScale, blockScale);
        // drawX centers the text on faceU; drawY centers it on faceV when verticalCenter is set,
        // otherwise faceV marks the top edge.
        float drawX = -pxWidth / 2.0F;
        float drawY = verticalCenter ? -font.lineHeight / 2.0F : 0.0F;
        // Full-bright light and a zero background color mean the text ignores world lighting and
        // has no backing box.
        font.drawInBatch(text, drawX, drawY, color, shadow, poseStack.last().pose(), buffer, Font.DisplayMode.NORMAL, 0,
                LightTexture.FULL_BRIGHT);
        poseStack.popPose();
    }

    private static void drawFaceIcon(PoseStack poseStack, MultiBufferSource buffer, Direction facePlane,
            Direction outward, float faceU, float faceV, float iconSize, TextureAtlasSprite sprite, int r, int g, int b) {
        poseStack.pushPose();
        pushContentPose(poseStack, facePlane, outward, faceU, faceV);

        // No scale is applied here, so the quad corners are in block units and iconSize is the
        // icon's full side length.
        float half = iconSize * 0.5F;
        Matrix4f mat = poseStack.last().pose();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(sprite.atlasLocation()));
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // Corners run counter-clockwise from bottom-left, with V1 at the bottom because texture V
        // grows downward while pose Y grows upward here.
        putIcon(consumer, mat, -half, -half, u0, v1, r, g, b);
        putIcon(consumer, mat, half, -half, u1, v1, r, g, b);
        putIcon(consumer, mat, half, half, u1, v0, r, g, b);
        putIcon(consumer, mat, -half, half, u0, v0, r, g, b);
        poseStack.popPose();
    }

    /**
     * Each vertex is tinted with r, g and b at full alpha, lit full-bright and given a +Z normal
     * in the rotated frame.
     */
    private static void putIcon(VertexConsumer consumer, Matrix4f mat, float x, float y, float u, float v,
            int r, int g, int b) {
        consumer.addVertex(mat, x, y, 0.0F)
                .setColor(r, g, b, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 0.0F, 1.0F);
    }

    /**
     * Only ever shrinks, e.g. scale 0.02, width 1.0 and limit 0.5 give 0.01; the positive-width
     * check avoids dividing by zero.
     */
    private static float fitScale(float blockScale, float blockWidth, float maxWidth) {
        if (blockWidth > maxWidth && blockWidth > 0.0F) {
            return blockScale * maxWidth / blockWidth;
        }
        return blockScale;
    }

    /** Flush the default font's text batches when the buffer is a batching source. */
    public static void endTextBatches(MultiBufferSource buffer) {
        // Only a BufferSource can end batches; for any other MultiBufferSource this method does
        // nothing.
        if (buffer instanceof MultiBufferSource.BufferSource source) {
            source.endBatch(RenderType.text(DEFAULT_FONT));
            source.endBatch(RenderType.textSeeThrough(DEFAULT_FONT));
            source.endBatch(RenderType.textPolygonOffset(DEFAULT_FONT));
        }
    }
}
