package dev.melriria.smartstock.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.melriria.smartstock.block.WirelessMultiblock;
import dev.melriria.smartstock.block.WirelessTerminalBlock;
import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a wall-mounted screen over the front of a terminal multiblock: a frame
 * quad spanning the whole shape and an inset screen quad on top of it.
 * Renders only for the origin BE of a multiblock; the other parts are no-ops.
 */
public class WirelessTerminalRenderer implements BlockEntityRenderer<WirelessTerminalBlockEntity> {

    private static final ResourceLocation SCREEN = ResourceLocation.fromNamespaceAndPath(
            "smartstock", "textures/block/stock_terminal_front.png");
    private static final ResourceLocation FRAME = ResourceLocation.fromNamespaceAndPath(
            "smartstock", "textures/block/stock_terminal_side.png");
    // Inset of the screen quad from the frame edges, in blocks.
    private static final float BEZEL = 0.04F;

    public WirelessTerminalRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(WirelessTerminalBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (be.getLevel() == null) return;
        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof WirelessTerminalBlock)) return;

        // The shape is recomputed from the world every frame, so it follows parts being added or
        // removed.
        WirelessMultiblock.Shape shape = WirelessMultiblock.computeShape(be.getLevel(), be.getBlockPos());
        // Only the origin draws the quads for the whole shape; otherwise the screen would be drawn
        // once per part.
        if (!shape.isOrigin(be.getBlockPos())) return;

        Direction attachment = state.getValue(WirelessTerminalBlock.FACING);
        Direction front = WallAttachRendering.frontFace(attachment);

        float width = shape.width();
        float height = shape.height();

        VertexConsumer frame = buffer.getBuffer(RenderType.entityCutoutNoCull(FRAME));
        VertexConsumer screen = buffer.getBuffer(RenderType.entityCutoutNoCull(SCREEN));

        // Frame covers the whole multiblock face.
        WallAttachRendering.drawTexturedQuad(poseStack, frame, front, 0.0F, 0.0F,
                width, height, packedLight, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F);
        // Screen inset by the bezel and pushed slightly in front of the frame.
        WallAttachRendering.drawTexturedQuad(poseStack, screen, front,
                BEZEL, BEZEL, width - BEZEL, height - BEZEL,
                packedLight, 0.001F, 0.08F, 0.08F, 0.92F, 0.92F);
    }

    @Override
    public boolean shouldRenderOffScreen(WirelessTerminalBlockEntity be) {
        // Only the origin's quads extend past its own block, so only the origin is exempt from
        // off-screen culling.
        if (be.getLevel() == null) return false;
        WirelessMultiblock.Shape shape = WirelessMultiblock.computeShape(be.getLevel(), be.getBlockPos());
        return shape.isOrigin(be.getBlockPos());
    }

    @Override
    public int getViewDistance() {
        return 128;
    }
}
