// Stand-in for NeoForge 21.1's RenderLevelStageEvent: fired on the game bus at each stage of drawing the level.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;

    /**
     * @param poseStack the level's pose, in camera space: world points are drawn by first
     *                  translating by minus the camera position
     */
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The stages the event fires at. */
    public enum Stage {
        /** After the translucent blocks (such as water and glass) are drawn. */
        AFTER_TRANSLUCENT_BLOCKS
    }
}
