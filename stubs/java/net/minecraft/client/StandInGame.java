// Stand-in for the running game: an integrated server and its client in one process, each side with its own level and player.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class StandInGame {
    public final RecipeManager recipes = new RecipeManager();
    public final ServerLevel serverLevel = new ServerLevel(recipes);
    public final ClientLevel clientLevel = new ClientLevel(recipes);
    public final ServerPlayer serverPlayer = new ServerPlayer(serverLevel);
    public final LocalPlayer player = new LocalPlayer(clientLevel);
    public final Minecraft minecraft = Minecraft.getInstance();
    private final StandInLoader loader;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    private StandInGame(StandInLoader loader) {
        this.loader = loader;
        serverLevel.setClientCopy(clientLevel);
        Connection connection = new Connection(serverPlayer, player);
        Connection.setClient(connection);
        serverLevel.addFreshEntity(serverPlayer);
        clientLevel.addFreshEntity(player);
        minecraft.level = clientLevel;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode(connection);
        minecraft.screen = null;
    }

    /** Loads the mods (once per process) and starts a world with one player on each side. */
    public static StandInGame start(String... optionalMods) {
        return new StandInGame(StandInLoader.load(optionalMods));
    }

    /** Moves the player, on both sides, to stand at the position facing yaw degrees (0 south, 90 west). */
    public void movePlayer(double x, double y, double z, float yaw) {
        serverPlayer.setPos(x, y, z);
        player.setPos(x, y, z);
        serverPlayer.setYRot(yaw);
        player.setYRot(yaw);
    }

    public void setSneaking(boolean sneaking) {
        serverPlayer.setShiftKeyDown(sneaking);
        player.setShiftKeyDown(sneaking);
    }

    /** Puts the stack into the server player's inventory; the client sees it after the sync. */
    public void give(ItemStack stack) {
        serverPlayer.getInventory().add(stack);
        minecraft.gameMode.syncFromServer();
    }

    /** Right-clicks the face of the block, at the face's centre. */
    public void rightClick(BlockPos pos, Direction face) {
        Vec3 centre = Vec3.atCenterOf(pos);
        rightClick(new BlockHitResult(centre.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false));
    }

    public void rightClick(BlockHitResult hit) {
        minecraft.hitResult = hit;
        minecraft.startUseItem();
    }

    /** Breaks the block as the player. */
    public void breakBlock(BlockPos pos) {
        minecraft.gameMode.destroyBlock(pos);
    }

    /**
     * Draws one frame of the client's world into the shared buffer source, cleared first: each
     * client block entity with a registered renderer, posed relative to the player's eyes, then
     * the RenderLevelStageEvent after translucent blocks.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MultiBufferSource.BufferSource render() {
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        buffers.clear();
        Vec3 eyes = player.position().add(0, 1.62, 0);
        EntityRenderersEvent.RegisterRenderers registered = loader.renderers();
        for (BlockEntity blockEntity : clientLevel.blockEntities()) {
            BlockEntityRendererProvider provider = registered.getBlockEntityRenderer(blockEntity.getType());
            if (provider == null) {
                continue;
            }
            BlockEntityRenderer renderer = renderers.computeIfAbsent(blockEntity.getType(),
                    type -> provider.create(new BlockEntityRendererProvider.Context()));
            PoseStack pose = new PoseStack();
            BlockPos pos = blockEntity.getBlockPos();
            pose.translate(pos.getX() - eyes.x, pos.getY() - eyes.y, pos.getZ() - eyes.z);
            renderer.render(blockEntity, 0.0F, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
        Camera camera = new Camera();
        camera.setPosition(eyes);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), camera));
        return buffers;
    }

    /** Runs game ticks: the server's (its level, then its player), then the client's and its open screen's. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            serverLevel.tick();
            serverPlayer.tick();
            clientLevel.tick();
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            minecraft.gameMode.syncFromServer();
        }
    }
}
