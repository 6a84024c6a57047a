// Stand-in for NeoForge 21.1's PacketDistributor: sends payloads between the client and the server.
package net.neoforged.neoforge.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Sends from the client to its server player, whose inventory then syncs back; nothing is sent
     * while no client is connected.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Connection connection = Connection.client();
        if (connection == null) {
            return;
        }
        NetworkRegistry.deliver(payload, false, connection.serverPlayer());
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(more, false, connection.serverPlayer());
        }
        connection.syncInventories();
    }

    /** Sends to the player's client; nothing is sent to a player without one. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Connection connection = player.connection;
        if (connection == null || connection.clientPlayer() == null) {
            return;
        }
        NetworkRegistry.deliver(payload, true, connection.clientPlayer());
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(more, true, connection.clientPlayer());
        }
    }
}
