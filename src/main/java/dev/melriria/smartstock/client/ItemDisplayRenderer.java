/*
 * Draws the front of a multi-block item display as one screen: a panel sized to the whole
 * multiblock, a title header, a list of item rows with icons and counts, and a bottom bar with
 * page buttons and a page label. Only the block at the multiblock's origin renders, and every
 * setting and entry comes from the origin entity, so one draw covers all blocks. Layout runs
 * top-down in panel units, where the shape's width and height span the whole face: header, then
 * the list between header and nav bar, then nav. Background quads are flushed before any text is
 * queued, and the buffer is flushed again at the end.
 */
package dev.melriria.smartstock.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.melriria.smartstock.block.DisplayMultiblock;
import dev.melriria.smartstock.block.ItemDisplayBlock;
import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ItemDisplayRenderer implements BlockEntityRenderer<ItemDisplayBlockEntity> {
    /**
     * Row heights and paddings are in the same panel units as the shape's width and height;
     * MIN_ROW_H also floors the list height below.
     */
    private static final float MIN_ROW_H = 0.08f;
    private static final float MAX_ROW_H = 0.13f;
    private static final float EDGE_PAD = 0.03f;
    private static final float ROW_PAD = 0.01f;
    private static final float ICON_TEXT_GAP = 0.014f;

    /**
     * Text colours in ARGB with full alpha; COL_DIM is used only for the empty-list hint.
     */
    private static final int COL_TITLE = 0xFF00E8FF;
    private static final int COL_ROW = 0xFFE8FAFF;
    private static final int COL_DIM = 0xFF80A8C0;

    public ItemDisplayRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ItemDisplayBlockEntity be, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Without a level the multiblock shape cannot be computed, so nothing is drawn.
        if (be.getLevel() == null) {
            return;
        }

        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof ItemDisplayBlock)) {
            return;
        }

        // Every block of the multiblock gets this call; all but the origin return here, so the
        // shared panel is drawn once rather than once per block.
        DisplayMultiblock.Shape shape = DisplayMultiblock.computeShape(be.getLevel(), be.getBlockPos());
        if (!shape.isOrigin(be.getBlockPos())) {
            return;
        }

        Direction outward = state.getValue(ItemDisplayBlock.FACING);
        Direction front = WallAttachRendering.frontFace(outward);

        float width = shape.width();
        float height = shape.height();

        // Packed light with block and sky levels both at maximum, so the page button backgrounds
        // keep full brightness whatever the surrounding light.
        int fullBright = 0xF000F0;
        DisplayPanelRenderer.drawUnifiedPanel(poseStack, buffer, front, 0f, 0f, width, height,
                packedLight, partialTick, be.getLevel().getGameTime());

        ItemDisplayBlockEntity origin = be.getOriginEntity();
        DisplayPanelRenderer.ScreenBounds screen = DisplayPanelRenderer.ScreenBounds.forSize(width, height);
        DisplayPanelRenderer.NavBar nav = DisplayPanelRenderer.navBarFor(screen);
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        ItemRenderer itemRenderer = mc.getItemRenderer();
        Level level = be.getLevel();

        List<ItemDisplayBlockEntity.DisplayEntry> items = origin.getDisplayEntries();
        // The scroll page is treated as zero-based: page 0 shows as 1, and a page count of 0 is
        // raised to 1 so the label never reads 1/0.
        int pageCount = Math.max(1, origin.getPageCount());
        int page = Mth.clamp(origin.getScrollPage() + 1, 1, pageCount);
        boolean shadow = origin.isTextShadow();

        float navH = nav.top() - nav.bottom();
        // Title and row scales are stored as percentages; 150 becomes a 1.5 multiplier.
        float titleScaleMul = origin.getTitleScale() / 100f;
        float rowScaleMul = origin.getRowScale() / 100f;

        // The header is at least 95% of the nav bar height, otherwise a tenth of the screen height
        // capped at 0.12; a 0.9-high screen with a 0.1 nav bar gives max(0.095, 0.09) = 0.095.
        float headerH = Math.max(navH * 0.95f, Math.min(0.12f, screen.height() * 0.10f));
        float listTop = screen.top() - headerH - ROW_PAD;
        float listBottom = nav.top() + ROW_PAD;
        // Kept at least one minimum row tall even when the header and nav bar leave no room.
        float listHeight = Math.max(MIN_ROW_H, listTop - listBottom);

        // Capped at 0.068 before the user multiplier, so a tall header alone does not keep
        // enlarging the title.
        float titleScale = Math.min(headerH * 0.52f, 0.068f) * titleScaleMul;
        float titleCenterV = screen.top() - headerH * 0.5f;

        float contentLeft = screen.left() + EDGE_PAD;
        float contentRight = screen.right() - EDGE_PAD;
        // Never below 0.1, so the fit widths derived from it stay positive on very narrow screens.
        float contentW = Math.max(0.1f, contentRight - contentLeft);

        DisplayPanelRenderer.drawNavBar(poseStack, buffer, front, screen, nav, packedLight, 0);

        float btnH = navH * 0.7f;
        float labelScale = navH * 0.48f;
        // Page buttons sit 11% of the screen width in from each side.
        float uLeft = screen.left() + screen.width() * 0.11f;
        float uRight = screen.right() - screen.width() * 0.11f;

        DisplayRenderHelper.drawJarvisPageButtonBackground(poseStack, buffer, front, uLeft, nav.centerV(), btnH,
                fullBright, screen);
        DisplayRenderHelper.drawJarvisPageButtonBackground(poseStack, buffer, front, uRight, nav.centerV(), btnH,
                fullBright, screen);

        // Flushes the panel, nav bar and button quads queued so far, so they are drawn before the
        // title and row text queued next.
        if (buffer instanceof MultiBufferSource.BufferSource bufferSource) {
            bufferSource.endBatch();
        }

        DisplayRenderHelper.drawStyledText(poseStack, buffer, font, front, outward,
                origin.getScreenTitle(), screen.centerU(), titleCenterV, titleScale,
                COL_TITLE, true, screen, contentW * 0.96f, shadow);

        // Defaults used by the empty branch, which centres its hint in the list area.
        int visibleRows = 0;
        float rowHeight = MIN_ROW_H;
        float firstRowCenterV = (listTop + listBottom) * 0.5f;

        if (!items.isEmpty()) {
            visibleRows = items.size();
            // The user row scale can change the maximum row height only between 0.65 and 1.3 times
            // MAX_ROW_H, and never past the list height.
            float maxRow = Math.min(MAX_ROW_H * Mth.clamp(rowScaleMul, 0.65f, 1.3f), listHeight);
            // Rows share the list height evenly up to maxRow; a 0.6-high list with 3 entries gives
            // min(0.2, 0.13) = 0.13.
            rowHeight = Math.min(listHeight / Math.max(1, visibleRows), maxRow);
            // If even sharing gives rows below MIN_ROW_H, only as many minimum-height rows as fit
            // are shown and later entries are not drawn: a 0.6 list with 10 entries gives 0.06 per
            // row, so 7 rows of about 0.086 are shown.
            if (rowHeight < MIN_ROW_H) {
                visibleRows = Math.max(1, (int) (listHeight / MIN_ROW_H));
                rowHeight = listHeight / visibleRows;
            }
            float usedH = visibleRows * rowHeight;
            // The used rows are centred vertically in the list; the 3-row example uses 0.39 of 0.6
            // and leaves 0.105 above and below.
            float blockTop = (listTop + listBottom) * 0.5f + usedH * 0.5f;
            firstRowCenterV = blockTop - rowHeight * 0.5f;

            // The icon is 70% of the row height but no wider than 16% of the content width.
            float iconSize = Math.min(rowHeight * 0.70f, contentW * 0.16f);
            float maxTextW = Math.max(0.06f, contentW - iconSize - ICON_TEXT_GAP);

            // Text scale follows the row height and the user multiplier, so shrinking rows also
            // shrinks text.
            float rowTextScale = rowHeight * 0.55f * rowScaleMul;
            for (int i = 0; i < visibleRows; i++) {
                ItemDisplayBlockEntity.DisplayEntry entry = items.get(i);
                float rowCenterV = firstRowCenterV - i * rowHeight;
                Component line = origin.formatItemLine(entry.icon(), entry.count());
                // Measures the line as drawn after fitting it to maxTextW, so rowW reflects the
                // fitted text.
                float textW = DisplayRenderHelper.measureFittedWidth(font, line, rowTextScale, maxTextW);
                float rowW = iconSize + ICON_TEXT_GAP + textW;
                float rowLeft = contentLeft;
                if (rowLeft + rowW > contentRight) {
                    rowLeft = Math.max(contentLeft, contentRight - rowW);
                }

                ItemStack stack = entry.icon();
                BakedModel model = itemRenderer.getModel(stack, level, null, 0);
                // The model's particle sprite is drawn as a flat icon rather than rendering the
                // full item model.
                TextureAtlasSprite sprite = model.getParticleIcon();
                // Tint for layer 0; an all-white value leaves the sprite white, otherwise only the
                // RGB bytes are used and the alpha byte is dropped.
                int tint = mc.getItemColors().getColor(stack, 0);
                int r = 255;
                int g = 255;
                int b = 255;
                if (tint != 0xFFFFFFFF) {
                    r = (tint >> 16) & 0xFF;
                    g = (tint >> 8) & 0xFF;
                    b = tint & 0xFF;
                }

                DisplayRenderHelper.drawIconAndLabel(poseStack, buffer, font, front, outward, sprite, r, g, b,
                        line, rowLeft, rowCenterV, iconSize, ICON_TEXT_GAP, rowTextScale, COL_ROW, shadow, screen, maxTextW);
            }
        } else {
            // An empty list shows a dim hint centred in the list area, with shadow off whatever
            // the entity's shadow setting.
            DisplayRenderHelper.drawStyledText(poseStack, buffer, font, front, outward,
                    Component.translatable("gui.smartstock.item_display.empty_hint1"),
                    screen.centerU(), (listTop + listBottom) * 0.5f,
                    Math.min(0.05f, contentW * 0.12f) * rowScaleMul,
                    COL_DIM, true, screen, contentW * 0.9f, false);
        }

        // Arrows and the page label are queued after the rows, on top of the button backgrounds
        // flushed earlier.
        DisplayRenderHelper.drawJarvisPageButtonArrow(poseStack, buffer, font, front, outward,
                uLeft, nav.centerV(), true, btnH, screen);
        DisplayRenderHelper.drawJarvisPageButtonArrow(poseStack, buffer, font, front, outward,
                uRight, nav.centerV(), false, btnH, screen);
        DisplayRenderHelper.drawPageLabel(poseStack, buffer, font, front, outward, page, pageCount,
                screen.centerU(), nav.centerV(), labelScale, screen);

        DisplayRenderHelper.endTextBatches(buffer);

        // Final flush once the text batches are ended, so nothing queued by this call stays
        // pending.
        if (buffer instanceof MultiBufferSource.BufferSource bufferSource) {
            bufferSource.endBatch();
        }
    }

    @Override
    public boolean shouldRenderOffScreen(ItemDisplayBlockEntity be) {
        // The panel reaches past the origin block's own bounds, so it must keep rendering when
        // that block alone is out of view.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Drawn from up to 128 blocks away.
        return 128;
    }
}
