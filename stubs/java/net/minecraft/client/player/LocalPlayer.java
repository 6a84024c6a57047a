// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** Closes the client's menu and tells the server to close its own. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Connection connection = Connection.client();
        if (connection != null && connection.clientPlayer() == this) {
            connection.serverPlayer().closeContainer();
        }
    }
}
