// Stand-in for Minecraft 1.21.1's Connection: joins a server player to its client player; the stand-in's sides share one process.
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class Connection {
    private static Connection client;

    private final ServerPlayer serverPlayer;
    private final Player clientPlayer;

    public Connection(ServerPlayer serverPlayer, Player clientPlayer) {
        this.serverPlayer = serverPlayer;
        this.clientPlayer = clientPlayer;
        serverPlayer.connection = this;
    }

    /** The client's connection to the server, or null while there is no client. */
    public static Connection client() {
        return client;
    }

    public static void setClient(Connection connection) {
        client = connection;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public Player clientPlayer() {
        return clientPlayer;
    }
}
