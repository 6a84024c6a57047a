// Stand-in for Minecraft 1.21.1's MenuType: builds a kind of menu on the client from the open request's data.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    /** A chest's menu; the client's is built without the chest, its slots filled by the server's. */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((containerId, inventory, data) -> new ChestMenu(containerId, inventory, null));

    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        return factory.create(containerId, inventory, data);
    }
}
