// Stand-in for NeoForge 21.1's IPayloadContext: the receiving side's player and its work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the server player on the server, the local player on the client. */
    Player player();

    /** Runs the task on the game thread; the stand-in's game thread is the caller's, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
