/*
 * Checks that the storage scan keeps at most 256 withdraw entries, using 300 freshly registered
 * items in one-slot handlers and a level with no recipes.
 */
package dev.melriria.smartstock.craft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

class StorageScannerTest {
    private static final ServerLevel LEVEL = new ServerLevel(new RecipeManager());

    @Test
    void keepsTheFirst256Labels() {
        List<IItemHandler> handlers = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            // Zero-padded numbers make id order match registration order. Entry 255 is therefore
            // item_255, the 256th item, whether the list follows handler order or id order.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("scannertest", String.format("item_%03d", i));
            Item item = BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties()));
            ItemStackHandler handler = new ItemStackHandler(1);
            handler.setStackInSlot(0, new ItemStack(item));
            handlers.add(handler);
        }

        List<WithdrawOption> options = StorageScanner.scan(LEVEL, handlers);

        assertEquals(256, options.size());
        // The expected label is the item's description id.
        assertEquals("item.scannertest.item_255", options.get(255).label());
    }
}
