// Stand-in for Minecraft 1.21.1's BlockRenderDispatcher: draws block models outside the world; here it records them.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /**
     * Draws the block as a unit cube through the pose. Into a recording buffer source it is kept
     * (see MultiBufferSource.BufferSource.blocks()); into any other source nothing is written.
     */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource,
                                  int packedLight, int packedOverlay) {
        if (bufferSource instanceof MultiBufferSource.BufferSource recording) {
            recording.recordBlock(state, poseStack, packedLight, packedOverlay);
        }
    }
}
