// Stand-in for Minecraft 1.21.1's Connection: joins a server player to its client player; the stand-in's sides share one process.
package net.minecraft.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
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

    /**
     * The client's side of a menu the server opened: the menu type's factory builds the client's
     * menu from the data written with the open request, then its screen opens.
     */
    public void openMenuOnClient(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf data) {
        AbstractContainerMenu menu = type.create(containerId, clientPlayer.getInventory(), data);
        clientPlayer.containerMenu = menu;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == clientPlayer) {
            MenuScreens.create(type, menu, minecraft, title);
        }
    }

    /** The client's side of the server closing its menu: the client's menu closes, and its screen with it. */
    public void closeMenuOnClient() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == clientPlayer) {
            minecraft.setScreen(null);
        }
        clientPlayer.containerMenu = clientPlayer.inventoryMenu;
    }

    /**
     * Copies the server player's inventory, and its open menu's slots and carried stack, to the
     * client's, as the game's slot sync does after each action.
     */
    public void syncInventories() {
        Inventory from = serverPlayer.getInventory();
        Inventory to = clientPlayer.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            to.setItem(slot, from.getItem(slot).copy());
        }
        to.selected = from.selected;
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        AbstractContainerMenu clientMenu = clientPlayer.containerMenu;
        if (serverMenu != serverPlayer.inventoryMenu && clientMenu.containerId == serverMenu.containerId
                && clientMenu.slots.size() == serverMenu.slots.size()) {
            for (int i = 0; i < serverMenu.slots.size(); i++) {
                clientMenu.slots.get(i).set(serverMenu.slots.get(i).getItem().copy());
            }
            clientMenu.setCarried(serverMenu.getCarried().copy());
        }
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public Player clientPlayer() {
        return clientPlayer;
    }
}
