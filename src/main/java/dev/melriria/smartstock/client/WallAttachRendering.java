package dev.melriria.smartstock.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Helpers for drawing panels on the front face of a wall-attached block.
 */
public final class WallAttachRendering {
	private WallAttachRendering() {}

	/** Gap between block surface and rendered panel. */
	public static final float FACE_EPSILON = 1f / 256f;
	/**
	 * Layer offsets are added to FACE_EPSILON, so each layer sits at its own depth to avoid
	 * fighting with the one below. LAYER_TEXT and LAYER_FOREGROUND share the same depth.
	 */
	public static final float LAYER_FRAME = 0f;
	public static final float LAYER_SCREEN = 0.001f;
	public static final float LAYER_CONTENT = 0.002f;
	public static final float LAYER_ICON = 0.003f;
	public static final float LAYER_NAV = 0.004f;
	public static final float LAYER_ARROW = 0.005f;
	public static final float LAYER_TEXT = 0.012f;
	public static final float LAYER_FOREGROUND = 0.012f;

	/** Front face is the side opposite the outward direction. */
	public static Direction frontFace(Direction outward) {
		return outward.getOpposite();
	}

	/**
	 * Block-local depth along the face axis, offset from the face by
	 * {@link #FACE_EPSILON} plus the layer.
	 */
	public static float depthOnFrontFace(Direction front, float layer) {
		// NORTH and WEST measure from the 0 plane and SOUTH and EAST from the 1 plane, so each
		// layer moves the panel the same distance into the cell. UP and DOWN fall back to the
		// NORTH rule. For example, SOUTH with LAYER_ICON gives 1 - (0.00390625 + 0.003) =
		// 0.99309375.
		float d = FACE_EPSILON + layer;
		return switch (front) {
			case NORTH -> d;
			case SOUTH -> 1f - d;
			case WEST -> d;
			case EAST -> 1f - d;
			default -> d;
		};
	}

	/**
	 * Moves to a face-plane point and rotates the pose to match the front
	 * direction.
	 */
	public static void pushScreenUv(PoseStack poseStack, Direction front,
			float u, float v, float layer) {
		translateToFacePoint(poseStack, front, u, v, layer);
		poseStack.mulPose(Axis.YP.rotationDegrees(-front.toYRot()));
	}

	/**
	 * Translates the pose to a block-local face-plane point.
	 */
	public static void translateToFacePoint(PoseStack poseStack, Direction front,
			float u, float v, float layer) {
		float d = depthOnFrontFace(front, layer);
		switch (front.getAxis()) {
		// On X-axis faces, u runs along z. This must stay in step with facePointWorld and corners.
		case X -> poseStack.translate(d, v, u);
		default -> poseStack.translate(u, v, d);
		}
	}

	/**
	 * World-space point on the front face for the same (u,v,layer) coordinates
	 * used by {@link #translateToFacePoint}.
	 */
	public static double[] facePointWorld(BlockPos pos, Direction front,
			float u, float v, float layer) {
		float d = depthOnFrontFace(front, layer);
		return switch (front.getAxis()) {
		case X -> new double[] { pos.getX() + d, pos.getY() + v, pos.getZ() + u };
		default -> new double[] { pos.getX() + u, pos.getY() + v, pos.getZ() + d };
		};
	}

	/** Textured quad in panel UV space (x,y). */
	public static void drawTexturedQuad(PoseStack poseStack, VertexConsumer consumer,
			Direction front, float x0, float y0, float x1, float y1,
			int light, float layer, float u0, float v0, float u1, float v1) {
		// Corners 0 and 1 lie on the y0 edge and receive v1, so texture V is flipped against panel
		// y.
		drawQuad(poseStack, consumer, front, x0, y0, x1, y1, light, layer,
				255, 255, 255, 255,
				u0, v1, u1, v1, u1, v0, u0, v0);
	}

	/** Flat color quad in panel UV space. */
	public static void drawColoredQuad(PoseStack poseStack, VertexConsumer consumer,
			Direction front, float x0, float y0, float x1, float y1,
			int light, float layer, int r, int g, int b, int a) {
		drawQuad(poseStack, consumer, front, x0, y0, x1, y1, light, layer,
				r, g, b, a,
				0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
	}

	/** Tinted sprite quad in panel UV space. */
	public static void drawTintedSpriteQuad(PoseStack poseStack, VertexConsumer consumer,
			Direction front, float x0, float y0, float x1, float y1,
			int light, float layer, TextureAtlasSprite sprite,
			int r, int g, int b) {
		drawQuad(poseStack, consumer, front, x0, y0, x1, y1, light, layer,
				r, g, b, 255,
				sprite.getU0(), sprite.getV1(),
				sprite.getU1(), sprite.getV1(),
				sprite.getU1(), sprite.getV0(),
				sprite.getU0(), sprite.getV0());
	}

	/**
	 * Arrow as stacked horizontal bars.
	 */
	public static void drawChevronArrow(PoseStack poseStack, VertexConsumer consumer,
			Direction front, float cx, float cy, float size, boolean left,
			int light, float layer, int r, int g, int b, int a) {
		// The floor of 2 gives at least 5 rows and keeps the divisions by half away from zero. For
		// example, size 0.1 gives half 2, rows 0.045 apart, and bars 0.013 thick.
		int half = Math.max(2, Math.round(size * 18f));
		float thick = size * 0.13f;
		for (int row = -half; row <= half; row++) {
			// t runs from 0 on the middle row to 1 on the top and bottom rows, sliding each bar by
			// up to 0.38 * size, so the bars form a chevron whose tip is the middle row.
			float t = (float) Math.abs(row) / half;
			float rowV = cy + row * (size * 0.9f / half);
			if (left) {
				float barLeft = cx - size * 0.42f + t * size * 0.38f;
				float barRight = barLeft + thick;
				drawColoredQuad(poseStack, consumer, front,
						barLeft, rowV, barRight, rowV + thick * 0.55f,
						light, layer, r, g, b, a);
			} else {
				float barRight = cx + size * 0.42f - t * size * 0.38f;
				float barLeft = barRight - thick;
				drawColoredQuad(poseStack, consumer, front,
						barLeft, rowV, barRight, rowV + thick * 0.55f,
						light, layer, r, g, b, a);
			}
		}
	}

	private static void drawQuad(PoseStack poseStack, VertexConsumer consumer,
			Direction front, float x0, float y0, float x1, float y1,
			int light, float layer, int r, int g, int b, int a,
			float u0, float v0, float u1, float v1,
			float u2, float v2, float u3, float v3) {
		Matrix4f pose = poseStack.last().pose();
		Matrix3f normalMat = poseStack.last().normal();
		Vector3f normal = frontNormal(front);
		// frontNormal returns a new vector each call, so transforming it in place changes nothing
		// shared. The normal follows the pose rotation.
		normalMat.transform(normal);
		float[][] corners = corners(front, x0, y0, x1, y1, layer);
		put(consumer, pose, normal, corners[0], r, g, b, a, u0, v0, light);
		put(consumer, pose, normal, corners[1], r, g, b, a, u1, v1, light);
		put(consumer, pose, normal, corners[2], r, g, b, a, u2, v2, light);
		put(consumer, pose, normal, corners[3], r, g, b, a, u3, v3, light);
	}

	public static float[][] corners(Direction front, float x0, float y0,
			float x1, float y1, float layer) {
		float d = depthOnFrontFace(front, layer);
		return switch (front) {
		case NORTH -> new float[][] {
				{ x0, y0, d }, { x1, y0, d }, { x1, y1, d }, { x0, y1, d } };
		// SOUTH and EAST swap x0 and x1, reversing the vertex order to match their opposite-facing
		// normal.
		case SOUTH -> new float[][] {
				{ x1, y0, d }, { x0, y0, d }, { x0, y1, d }, { x1, y1, d } };
		case WEST -> new float[][] {
				{ d, y0, x0 }, { d, y0, x1 }, { d, y1, x1 }, { d, y1, x0 } };
		case EAST -> new float[][] {
				{ d, y0, x1 }, { d, y0, x0 }, { d, y1, x0 }, { d, y1, x1 } };
		default -> new float[][] {
				{ x0, y0, d }, { x1, y0, d }, { x1, y1, d }, { x0, y1, d } };
		};
	}

	public static Vector3f frontNormal(Direction front) {
		return switch (front) {
		case NORTH -> new Vector3f(0, 0, -1);
		case SOUTH -> new Vector3f(0, 0, 1);
		case WEST -> new Vector3f(-1, 0, 0);
		case EAST -> new Vector3f(1, 0, 0);
		default -> new Vector3f(0, 0, -1);
		};
	}

	private static void put(VertexConsumer consumer, Matrix4f pose, Vector3f normal,
			float[] xyz, int r, int g, int b, int a, float u, float v, int light) {
		consumer.addVertex(pose, xyz[0], xyz[1], xyz[2])
				.setColor(r, g, b, a)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(normal.x, normal.y, normal.z);
	}
}
