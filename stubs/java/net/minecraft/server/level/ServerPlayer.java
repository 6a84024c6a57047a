// Stand-in for Minecraft 1.21.1's ServerPlayer: the server's player, who opens menus for its client.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** The link to this player's client; null for a player without one. */
    public Connection connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** The server's tick of the player: a menu no longer valid closes, and the client's with it. */
    public void tick() {
        if (!containerMenu.stillValid(this)) {
            closeContainer();
            if (connection != null) {
                connection.closeMenuOnClient();
            }
        }
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buffer -> { });
    }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buffer -> buffer.writeBlockPos(pos));
    }

    /**
     * Closes the open menu, makes the provider's menu on the server and writes the extra data; the
     * client builds its own menu from that data through the menu type's factory.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraData.accept(buffer);
        if (connection != null && connection.clientPlayer() != null) {
            connection.openMenuOnClient(menu.getType(), containerCounter, provider.getDisplayName(), buffer);
        }
        return OptionalInt.of(containerCounter);
    }
}
