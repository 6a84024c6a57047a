// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode: the client's side of the player's clicks, each then sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Connection connection;

    public MultiPlayerGameMode(Connection connection) {
        this.connection = connection;
    }

    /** A right-click on a block: first on the client with its own player and level, then on the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = ServerPlayerGameMode.interact(player, player.level(), player.getItemInHand(hand), hand, hit);
        ServerPlayer server = connection.serverPlayer();
        server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
        syncFromServer();
        return result;
    }

    /** A right-click with the item in the hand: first on the client, then on the server. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = ServerPlayerGameMode.use(player, player.level(), player.getItemInHand(hand), hand);
        ServerPlayer server = connection.serverPlayer();
        server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        syncFromServer();
        return result;
    }

    /** Breaks the block on the server; the client learns of it through the block update. */
    public boolean destroyBlock(BlockPos pos) {
        boolean destroyed = connection.serverPlayer().gameMode.destroyBlock(pos);
        syncFromServer();
        return destroyed;
    }

    /** A click on a menu slot, handled by the server's menu; the client's menu then gets its slots. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        ServerPlayer server = connection.serverPlayer();
        if (server.containerMenu.containerId == containerId) {
            server.containerMenu.clicked(slotId, mouseButton, clickType, server);
            server.containerMenu.broadcastChanges();
        }
        syncFromServer();
    }

    /** Copies the server player's inventory and open menu to the client's, as the game's slot sync does. */
    public void syncFromServer() {
        connection.syncInventories();
    }
}
