/*
 * Each frame, render reads the faucet's facing, asks WaterFaucetBlock.spoutLocal for the spout's
 * block-local x, y and z, and uses that point as the anchor for everything it draws. The nozzle
 * comes first through renderAlchemyTip, which stacks four boxes via box. Then, only if the faucet
 * is enabled, findFloorLocalY picks where the stream ends, and the stream is drawn as one water
 * block squashed into a thin column. Every piece is a vanilla block model, scaled inside its own
 * push/pop on the shared PoseStack so no transform leaks into the next piece. Particles are rolled
 * randomly per frame.
 */
package dev.melriria.smartstock.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.melriria.smartstock.block.WaterDrainBlock;
import dev.melriria.smartstock.block.WaterFaucetBlock;
import dev.melriria.smartstock.block.entity.WaterFaucetBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the faucet's water stream and its optional alchemy nozzle.
 *
 * - Alchemy nozzle: netherite housing, gold collar and a glowing tip, drawn
 *   whenever a nozzle is fitted; the tip turns to purple stained glass when
 *   infused.
 * - Stream: a thin water-block column from the spout down to the nearest drain
 *   or solid floor, with drip and splash particles, only while enabled.
 */
public class WaterFaucetRenderer implements BlockEntityRenderer<WaterFaucetBlockEntity> {

    /**
     * The context is not used; the renderer keeps no state.
     */
    public WaterFaucetRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(WaterFaucetBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buf, int packedLight, int packedOverlay) {
        // Particles and level lookups only make sense on a client level, so server-side or
        // detached entities draw nothing.
        if (be.getLevel() == null || !be.getLevel().isClientSide()) return;

        Level level = be.getLevel();
        BlockPos pos = be.getBlockPos();
        Direction facing = be.getBlockState().getValue(WaterFaucetBlock.FACING);

        double[] spout = WaterFaucetBlock.spoutLocal(facing);
        float localX = (float) spout[0];
        float startY = (float) spout[1];
        float localZ = (float) spout[2];

        BlockRenderDispatcher d = Minecraft.getInstance().getBlockRenderer();
        // Sky and block light are both packed at 15, so the stream and nozzle stay fully lit
        // whatever packedLight says.
        int light = LightTexture.pack(15, 15);

        if (be.hasAlchemyNozzle()) {
            renderAlchemyTip(d, pose, buf, light, packedOverlay, localX, localZ, startY, be.hasInfusion());
        }

        // The nozzle is drawn above this return, so it stays visible while the water is off.
        if (!be.isEnabled()) return; // never show water while disabled.

        float floorY = findFloorLocalY(level, pos);
        // The 0.12 minimum keeps a visible stub when the floor is at or above the spout. For a
        // floor at -1 and a spout at startY, the column is startY + 1 tall.
        float height = Math.max(0.12f, startY - floorY);

        pose.pushPose();
        // Shifting by 0.035, half the 0.07 width, centres the column on the spout in x and z; its
        // base sits at floorY.
        pose.translate(localX - 0.035f, floorY, localZ - 0.035f);
        pose.scale(0.07f, height, 0.07f);
        d.renderSingleBlock(Blocks.WATER.defaultBlockState(), pose, buf, light, packedOverlay);
        pose.popPose();

        // Drips and splashes at the spout, splashes where the stream lands.
        if (level.random.nextInt(2) == 0) {
            level.addParticle(ParticleTypes.DRIPPING_WATER,
                    pos.getX() + localX, pos.getY() + startY,
                    pos.getZ() + localZ, 0, -0.12, 0);
            level.addParticle(ParticleTypes.SPLASH,
                    pos.getX() + localX, pos.getY() + startY - 0.02,
                    pos.getZ() + localZ, 0, 0.01, 0);
        }
        // The landing splash is skipped when the floor is within 0.05 of the spout, where there is
        // no real fall.
        if (floorY < startY - 0.05f && level.random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.SPLASH,
                    pos.getX() + localX, pos.getY() + floorY + 0.08,
                    pos.getZ() + localZ, 0, 0.03, 0);
        }
        if (be.hasInfusion() && level.random.nextInt(2) == 0) {
            level.addParticle(ParticleTypes.WITCH,
                    pos.getX() + localX + (level.random.nextDouble() - 0.5) * 0.10,
                    pos.getY() + startY + 0.02 + level.random.nextDouble() * 0.06,
                    pos.getZ() + localZ + (level.random.nextDouble() - 0.5) * 0.10,
                    0, 0.01, 0);
        }
    }

    /** Chunky block-faucet tip anchored around the spout block. */
    private static void renderAlchemyTip(BlockRenderDispatcher d, PoseStack pose,
                                         MultiBufferSource buf, int light, int overlay,
                                         float lx, float lz, float startY, boolean infused) {
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        BlockState netherite = Blocks.NETHERITE_BLOCK.defaultBlockState();
        BlockState amethyst = Blocks.AMETHYST_BLOCK.defaultBlockState();
        BlockState glow = infused
                ? Blocks.PURPLE_STAINED_GLASS.defaultBlockState()
                : Blocks.AMETHYST_BLOCK.defaultBlockState();
        // An infused tip uses this fixed packed light instead of light; only the glow and amethyst
        // pieces receive it.
        int tipLight = infused ? 0x00_F0_00_F0 : light;

        // The pieces stack downward and narrow: netherite spans startY+0.10 to +0.18, gold +0.04
        // to +0.11, the glow piece -0.06 to +0.06 and the amethyst tip -0.10 to -0.04. Each x/z
        // offset is half the piece's width, so all four are centred on the spout.
        box(d, pose, buf, light, overlay, lx - 0.10f, startY + 0.10f, lz - 0.10f, 0.20f, 0.08f, 0.20f, netherite);
        box(d, pose, buf, light, overlay, lx - 0.12f, startY + 0.04f, lz - 0.12f, 0.24f, 0.07f, 0.24f, gold);
        box(d, pose, buf, tipLight, overlay, lx - 0.07f, startY - 0.06f, lz - 0.07f, 0.14f, 0.12f, 0.14f, glow);
        box(d, pose, buf, tipLight, overlay, lx - 0.04f, startY - 0.10f, lz - 0.04f, 0.08f, 0.06f, 0.08f, amethyst);
    }

    private static void box(BlockRenderDispatcher d, PoseStack pose, MultiBufferSource buf,
                            int light, int overlay, float x, float y, float z,
                            float sx, float sy, float sz, BlockState state) {
        pose.pushPose();
        pose.translate(x, y, z);
        // Each scale is clamped to 0.001 so a zero size never produces a degenerate matrix.
        pose.scale(Math.max(0.001f, sx), Math.max(0.001f, sy), Math.max(0.001f, sz));
        d.renderSingleBlock(state, pose, buf, light, overlay);
        pose.popPose();
    }

    /**
     * Y (relative to the faucet) where the stream ends: the nearest drain in the
     * 3x3 column below, else the first solid block straight below, else -6.
     */
    private static float findFloorLocalY(Level level, BlockPos faucetPos) {
        int foundY = Integer.MIN_VALUE;
        BlockPos found = null;
        // Scans up to 48 layers down. A drain in the 3x3 around the column wins over any solid
        // block, even one that is closer.
        for (int dy = 1; dy <= 48; dy++) {
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++) {
                    BlockPos p = faucetPos.offset(ox, -dy, oz);
                    if (level.getBlockState(p).getBlock() instanceof WaterDrainBlock) {
                        int y = p.getY();
                        if (y > foundY) {
                            foundY = y;
                            found = p;
                        }
                    }
                }
            }
            // Returns at the first layer that holds a drain. For a faucet at y=64 and a drain at
            // y=60 the result is (60 + 0.12) - 64 = -3.88, just above the drain's base.
            if (found != null) return (found.getY() + 0.12f) - faucetPos.getY();
        }
        // With no drain nearby, only the column directly below is checked.
        for (int dy = 1; dy <= 48; dy++) {
            BlockPos p = faucetPos.below(dy);
            BlockState st = level.getBlockState(p);
            if (st.getBlock() instanceof WaterDrainBlock) return (p.getY() + 0.12f) - faucetPos.getY();
            // Air, replaceable blocks and blocks with no collision shape let the stream pass
            // through.
            if (!st.isAir() && !st.canBeReplaced()
                    && !st.getCollisionShape(level, p).isEmpty()) {
                // The stream stops on the block's top face; a solid block at y=62 under a faucet
                // at 64 gives -1.
                return (p.getY() + 1.0f) - faucetPos.getY();
            }
        }
        // Nothing found within 48 blocks, so the stream is drawn to a fixed depth of six blocks.
        return -6.0f;
    }

    @Override
    public boolean shouldRenderOffScreen(WaterFaucetBlockEntity be) {
        // Forces drawing even when the faucet block is out of view, since the stream can reach far
        // below it.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 96;
    }
}
