// Stand-in for Minecraft 1.21.1's ServerLevel: the server's world.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private Level clientCopy;

    public ServerLevel(RecipeManager recipeManager) {
        super(false, recipeManager);
    }

    /** Joins the client's copy of this world; block updates reach it from then on. */
    public void setClientCopy(Level client) {
        this.clientCopy = client;
    }

    /**
     * Sends the block to the client's copy, and the block entity's update packet to the client's
     * block entity, as the game's block update and block entity data packets do.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (clientCopy == null) {
            return;
        }
        clientCopy.setBlock(pos, newState, Block.UPDATE_NEIGHBORS);
        BlockEntity server = getBlockEntity(pos);
        BlockEntity client = clientCopy.getBlockEntity(pos);
        if (server != null && client != null) {
            ClientboundBlockEntityDataPacket packet = server.getUpdatePacket();
            if (packet != null) {
                client.onDataPacket(Connection.client(), packet, clientCopy.registryAccess());
            }
        }
    }

    /** Particles are not drawn by the stand-in; returns how many would have been sent. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return count;
    }
}
