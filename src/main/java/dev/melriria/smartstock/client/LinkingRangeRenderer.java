/*
 * Draws client-side outline previews once per frame, after translucent blocks. It draws a crop
 * farmer's harvest area when that farmer's preview flag is on, using the farmer from the open
 * farmer screen or the one under the crosshair. While a linking tool is held in either hand, it
 * also draws the wireless terminal's link range, the farmer or hub chosen on the tool (or under
 * the crosshair) with boxes and lines to its linked blocks, and a fainter box on a block that
 * could be linked next. All drawing goes into one lines buffer taken in onRenderLevel, shifted by
 * the camera so helpers work in world coordinates, then flushed once.
 */
package dev.melriria.smartstock.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.melriria.smartstock.block.CropFarmerBlock;
import dev.melriria.smartstock.block.StorageHubBlock;
import dev.melriria.smartstock.block.entity.CropFarmerBlockEntity;
import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;
import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;
import dev.melriria.smartstock.craft.CropHarvester;
import dev.melriria.smartstock.item.LinkingToolItem;
import dev.melriria.smartstock.menu.CropFarmerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

@EventBusSubscriber(modid = "smartstock", value = Dist.CLIENT)
public final class LinkingRangeRenderer {
	private LinkingRangeRenderer() {}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// The event fires for several stages each frame, so without this check every box would be
		// drawn several times.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		// Without a player or level there is no world to draw into, and every helper below
		// dereferences mc.level.
		if (player == null || mc.level == null) return;

		PoseStack pose = event.getPoseStack();
		Vec3 cam = event.getCamera().getPosition();
		pose.pushPose();
		// Subtracting the camera position lets every helper pass raw world and block coordinates;
		// popPose at the end undoes this for later renderers.
		pose.translate(-cam.x, -cam.y, -cam.z);

		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		renderFarmerRadiusPreviews(mc, pose, lines);
		ItemStack tool = findLinkingTool(player);
		if (!tool.isEmpty()) renderLinkingToolPreviews(mc, tool, pose, lines);
		// Ending the batch here draws the lines in this stage instead of whenever the shared
		// buffer source is next flushed.
		buffers.endBatch(RenderType.lines());

		pose.popPose();
	}

	/**
	 * Both farmers pass false, so each box appears only if that farmer's own preview toggle is on.
	 * The looked-at farmer is skipped when it is the screen's farmer, so one box is not drawn
	 * twice.
	 */
	private static void renderFarmerRadiusPreviews(Minecraft mc, PoseStack pose, VertexConsumer lines) {
		BlockPos guiFarmer = CropFarmerScreen.getPreviewFarmerPos();
		if (guiFarmer != null) {
			renderFarmerHarvestBox(mc, pose, lines, guiFarmer, false);
		}
		BlockPos lookedAt = findLookedAtFarmer(mc);
		if (lookedAt != null && !lookedAt.equals(guiFarmer)) {
			renderFarmerHarvestBox(mc, pose, lines, lookedAt, false);
		}
	}

	private static void renderLinkingToolPreviews(Minecraft mc, ItemStack tool, PoseStack pose, VertexConsumer lines) {
		BlockPos wirelessPos = LinkingToolItem.getWirelessPos(tool);
		if (wirelessPos != null) {
			// The range box is centred on the entity returned by getOriginEntity, not necessarily
			// on the stored position. inflate grows every side by range, so a range of 8 gives a
			// box 17 blocks wide on each axis.
			if (mc.level.getBlockEntity(wirelessPos) instanceof WirelessTerminalBlockEntity wireless) {
				WirelessTerminalBlockEntity origin = wireless.getOriginEntity();
				int range = origin.getLinkRange();
				AABB box = new AABB(origin.getBlockPos()).inflate(range);
				LevelRenderer.renderLineBox(pose, lines, box, 0.24F, 0.82F, 0.85F, 0.85F);
			}
		}

		// When the tool has no farmer stored, this falls back to the farmer under the crosshair.
		// The true flag shows its harvest box even if the farmer's preview toggle is off.
		BlockPos farmerPos = resolveFarmerPreviewPos(tool, mc);
		if (farmerPos != null) {
			renderFarmerHarvestBox(mc, pose, lines, farmerPos, true);
			if (mc.level.getBlockEntity(farmerPos) instanceof CropFarmerBlockEntity farmer) {
				for (BlockPos linked : farmer.getLinkedStorage()) {
					// Linked positions in unloaded chunks are skipped rather than queried.
					if (!mc.level.isLoaded(linked)) continue;
					// The 0.02 growth puts the outline just outside the block's faces so it is not
					// hidden by them.
					AABB storageBox = new AABB(linked).inflate(0.02);
					LevelRenderer.renderLineBox(pose, lines, storageBox, 0.95F, 0.85F, 0.25F, 0.9F);
					drawLinkLine(pose, lines, Vec3.atCenterOf(farmerPos), Vec3.atCenterOf(linked));
				}
			}
		}

		BlockPos hubPos = resolveHubPreviewPos(tool, mc);
		if (hubPos != null) {
			if (mc.level.getBlockEntity(hubPos) instanceof StorageHubBlockEntity hub) {
				AABB hubBox = new AABB(hubPos).inflate(0.04);
				LevelRenderer.renderLineBox(pose, lines, hubBox, 0.35F, 0.55F, 0.95F, 0.95F);
				for (BlockPos linked : hub.getLinkedSources()) {
					if (!mc.level.isLoaded(linked)) continue;
					AABB sourceBox = new AABB(linked).inflate(0.02);
					LevelRenderer.renderLineBox(pose, lines, sourceBox, 0.55F, 0.75F, 0.98F, 0.9F);
					drawHubLinkLine(pose, lines, Vec3.atCenterOf(hubPos), Vec3.atCenterOf(linked));
				}
			}
		}

		// The pending box is only drawn while a hub is stored on the tool, and it is dimmer than
		// the linked boxes (alpha 0.55). It is left out when the looked-at block is already one of
		// that hub's sources.
		if (LinkingToolItem.getHubPos(tool) != null) {
			BlockPos pendingPos = findLookedAtStorageSource(mc);
			if (pendingPos != null && (hubPos == null || !isHubAlreadyLinked(mc, hubPos, pendingPos))) {
				AABB pendingBox = new AABB(pendingPos).inflate(0.05);
				LevelRenderer.renderLineBox(pose, lines, pendingBox, 0.55F, 0.75F, 0.98F, 0.55F);
			}
		}

		// This repeats the pending-box step for a stored farmer, in the farmer's yellow. If both a
		// hub and a farmer are stored, the same block can get two boxes.
		if (LinkingToolItem.getFarmerPos(tool) != null) {
			BlockPos pendingPos = findLookedAtStorageSource(mc);
			if (pendingPos != null && (farmerPos == null || !isAlreadyLinked(mc, farmerPos, pendingPos))) {
				AABB pendingBox = new AABB(pendingPos).inflate(0.05);
				LevelRenderer.renderLineBox(pose, lines, pendingBox, 0.95F, 0.85F, 0.25F, 0.55F);
			}
		}
	}

	/**
	 * A position that no longer holds a farmer block entity draws nothing. Passing
	 * linkingToolOverride as true ignores the farmer's preview toggle.
	 */
	private static void renderFarmerHarvestBox(Minecraft mc, PoseStack pose, VertexConsumer lines, BlockPos farmerPos, boolean linkingToolOverride) {
		if (!(mc.level.getBlockEntity(farmerPos) instanceof CropFarmerBlockEntity farmer)) return;
		if (!linkingToolOverride && !farmer.isShowRadiusPreview()) return;

		AABB harvest = CropHarvester.getHarvestBounds(farmerPos, farmer.getRadius());
		LevelRenderer.renderLineBox(pose, lines, harvest, 0.35F, 0.92F, 0.45F, 0.95F);
	}

	/**
	 * The main hand is checked first, so it wins when both hands hold a tool; EMPTY means none,
	 * which the caller tests with isEmpty.
	 */
	private static ItemStack findLinkingTool(Player player) {
		ItemStack main = player.getMainHandItem();
		if (main.getItem() instanceof LinkingToolItem) return main;
		ItemStack off = player.getOffhandItem();
		if (off.getItem() instanceof LinkingToolItem) return off;
		return ItemStack.EMPTY;
	}

	private static @Nullable BlockPos resolveFarmerPreviewPos(ItemStack tool, Minecraft mc) {
		BlockPos configured = LinkingToolItem.getFarmerPos(tool);
		if (configured != null) return configured;
		return findLookedAtFarmer(mc);
	}

	private static @Nullable BlockPos findLookedAtFarmer(Minecraft mc) {
		HitResult hit = mc.hitResult;
		// A missed ray can still be a BlockHitResult, with type MISS, so both checks are needed
		// before the position is trusted.
		if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) return null;
		BlockState state = mc.level.getBlockState(blockHit.getBlockPos());
		if (state.getBlock() instanceof CropFarmerBlock) return blockHit.getBlockPos();
		return null;
	}

	private static @Nullable BlockPos resolveHubPreviewPos(ItemStack tool, Minecraft mc) {
		BlockPos configured = LinkingToolItem.getHubPos(tool);
		if (configured != null) return configured;
		return findLookedAtHub(mc);
	}

	private static @Nullable BlockPos findLookedAtHub(Minecraft mc) {
		HitResult hit = mc.hitResult;
		if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) return null;
		BlockState state = mc.level.getBlockState(blockHit.getBlockPos());
		if (state.getBlock() instanceof StorageHubBlock) return blockHit.getBlockPos();
		return null;
	}

	/**
	 * Any hit block other than a farmer or hub counts as a candidate; nothing here checks that it
	 * can actually hold items.
	 */
	private static @Nullable BlockPos findLookedAtStorageSource(Minecraft mc) {
		HitResult hit = mc.hitResult;
		if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) return null;
		BlockPos pos = blockHit.getBlockPos();
		BlockState state = mc.level.getBlockState(pos);
		if (state.getBlock() instanceof CropFarmerBlock || state.getBlock() instanceof StorageHubBlock) return null;
		return pos;
	}

	/**
	 * This returns false when the farmer's block entity is gone, so the pending box is then drawn.
	 */
	private static boolean isAlreadyLinked(Minecraft mc, BlockPos farmerPos, BlockPos target) {
		if (!(mc.level.getBlockEntity(farmerPos) instanceof CropFarmerBlockEntity farmer)) return false;
		return farmer.getLinkedStorage().stream().anyMatch(p -> p.equals(target));
	}

	private static boolean isHubAlreadyLinked(Minecraft mc, BlockPos hubPos, BlockPos target) {
		if (!(mc.level.getBlockEntity(hubPos) instanceof StorageHubBlockEntity hub)) return false;
		return hub.getLinkedSources().stream().anyMatch(p -> p.equals(target));
	}

	/**
	 * One segment in the lines render type is two vertices, one at each block centre. The colour
	 * is a blue at alpha 190 of 255.
	 */
	private static void drawHubLinkLine(PoseStack pose, VertexConsumer lines, Vec3 from, Vec3 to) {
		PoseStack.Pose last = pose.last();
		Matrix4f matrix = last.pose();
		lines.addVertex(matrix, (float) from.x, (float) from.y, (float) from.z)
				.setColor(90, 140, 250, 190)
				.setNormal(last, 0f, 1f, 0f);
		lines.addVertex(matrix, (float) to.x, (float) to.y, (float) to.z)
				.setColor(90, 140, 250, 190)
				.setNormal(last, 0f, 1f, 0f);
	}

	/**
	 * Same shape as drawHubLinkLine, in yellow. Its RGB of 242, 217, 64 is the farmer box colour
	 * 0.95, 0.85, 0.25 times 255, rounded, so line and box match.
	 */
	private static void drawLinkLine(PoseStack pose, VertexConsumer lines, Vec3 from, Vec3 to) {
		PoseStack.Pose last = pose.last();
		Matrix4f matrix = last.pose();
		lines.addVertex(matrix, (float) from.x, (float) from.y, (float) from.z)
				.setColor(242, 217, 64, 190)
				.setNormal(last, 0f, 1f, 0f);
		lines.addVertex(matrix, (float) to.x, (float) to.y, (float) to.z)
				.setColor(242, 217, 64, 190)
				.setNormal(last, 0f, 1f, 0f);
	}
}
