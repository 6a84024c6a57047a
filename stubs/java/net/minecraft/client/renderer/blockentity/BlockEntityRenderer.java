// Stand-in for Minecraft 1.21.1's BlockEntityRenderer: draws one kind of block entity each frame.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /**
     * Draws the block entity. The pose starts at the block's lowest corner, so (0, 0, 0) to
     * (1, 1, 1) is the block's cell.
     *
     * @param packedLight   the light at the block (see LightTexture.pack)
     * @param packedOverlay the overlay coordinate (see OverlayTexture)
     */
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                int packedLight, int packedOverlay);

    /** Whether to draw it even when its block is out of view; no by default. */
    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    /** How far away, in blocks, it is still drawn; 64 by default. */
    default int getViewDistance() {
        return 64;
    }
}
