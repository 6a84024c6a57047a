package dev.melriria.smartstock.craft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

class StorageScannerTest {
    private static final ServerLevel LEVEL = new ServerLevel(new RecipeManager());

    @Test
    void mergesItemsAcrossHandlersSortedByLabel() {
        ItemStackHandler chest = new ItemStackHandler(3);
        chest.setStackInSlot(0, new ItemStack(Items.STICK, 10));
        chest.setStackInSlot(1, new ItemStack(Items.DIAMOND, 2));
        chest.setStackInSlot(2, new ItemStack(Items.STICK, 5));
        ItemStackHandler barrel = new ItemStackHandler(1);
        barrel.setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 64));

        List<WithdrawOption> options = StorageScanner.scan(LEVEL, List.of(chest, barrel));

        assertEquals(List.of("Cobblestone", "Diamond", "Stick"), options.stream().map(WithdrawOption::label).toList());
        assertEquals(List.of(64, 2, 15), options.stream().map(WithdrawOption::maxCount).toList());
        assertEquals(ResourceLocation.withDefaultNamespace("stick"), options.get(2).itemId());
        assertEquals(List.of(), StorageScanner.scan(LEVEL, List.of()));
    }

    @Test
    void keepsTheFirst256Labels() {
        List<IItemHandler> handlers = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("scannertest", String.format("item_%03d", i));
            Item item = BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties()));
            ItemStackHandler handler = new ItemStackHandler(1);
            handler.setStackInSlot(0, new ItemStack(item));
            handlers.add(handler);
        }

        List<WithdrawOption> options = StorageScanner.scan(LEVEL, handlers);

        assertEquals(256, options.size());
        assertEquals("item.scannertest.item_255", options.get(255).label());
    }
}
