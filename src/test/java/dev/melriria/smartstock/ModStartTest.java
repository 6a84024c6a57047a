/*
 * Starts the mod with StandInLoader.load() and checks, in one test, everything it registers. That
 * covers blocks with matching block items, plain items, block entity types, menus and network
 * payloads. It also covers screens, block entity renderers, the redstone creative tab's contents
 * and the storage hub's item handler capability. Error output is captured while loading, so the
 * test can confirm that both optional integrations logged their absence. The me_bridge block is
 * then expected to be missing from the registry.
 */
package dev.melriria.smartstock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.block.ModBlocks;
import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;
import dev.melriria.smartstock.item.ItemDisplayBlockItem;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class ModStartTest {
    /**
     * The registries are compared against these lists with assertEquals, so the order of
     * registration matters as well as the ids.
     */
    private static final List<String> BLOCKS = List.of(
            "stock_terminal", "wireless_terminal", "item_display", "crop_farmer", "storage_hub", "water_drain", "water_faucet");
    /**
     * These are the items that have no block. Together with the seven block items they make up the
     * thirteen counted below.
     */
    private static final List<String> ITEMS = List.of("linking_tool", "range_upgrade_copper", "range_upgrade_gold",
            "range_upgrade_diamond", "range_upgrade_netherite", "alchemy_nozzle");

    /**
     * Keeps only ids in the smartstock namespace and strips the namespace, so entries compare as
     * bare paths such as "storage_hub".
     */
    private static List<String> ownIds(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("smartstock")).map(ResourceLocation::getPath).toList();
    }

    @Test
    void loadingRegistersEveryPartOfTheMod() {
        // Error output is redirected only around loading and restored in finally, so it is
        // restored even if loading throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        StandInLoader loader;
        try {
            loader = StandInLoader.load();
        } finally {
            System.setErr(err);
        }
        // Each expected message is also the assertion's label, so a failure names the integration
        // that did not report itself missing.
        for (String absent : List.of("Applied Energistics 2 not present", "ComputerCraft not present")) {
            assertTrue(log.toString(StandardCharsets.UTF_8).contains(absent), absent);
        }

        assertEquals(BLOCKS, ownIds(BuiltInRegistries.BLOCK));
        for (String id : BLOCKS) {
            // The cast fails the test if any block's id is not registered as a BlockItem.
            // assertSame then requires that item to place that exact block instance.
            BlockItem item = (BlockItem) BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("smartstock", id));
            assertSame(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("smartstock", id)), item.getBlock());
        }
        assertInstanceOf(ItemDisplayBlockItem.class, ModBlocks.ITEM_DISPLAY_ITEM.get());
        // Thirteen items: seven block items plus six plain items.
        assertEquals(13, ownIds(BuiltInRegistries.ITEM).size());
        // Filtering out the block ids leaves the plain items, in registry order.
        assertEquals(ITEMS, ownIds(BuiltInRegistries.ITEM).stream().filter(id -> !BLOCKS.contains(id)).toList());
        assertEquals(7, ownIds(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(6, ownIds(BuiltInRegistries.MENU).size());
        // All fourteen payloads must carry one and the same version string; distinct() collapses
        // them to a single entry.
        assertEquals(14, NetworkRegistry.registrations().size());
        assertEquals(List.of("19"), NetworkRegistry.registrations().stream().map(NetworkRegistry.Registration::version).distinct().toList());
        assertFalse(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("smartstock", "me_bridge")));

        // The mod's 6 screens and the game's own chest screen.
        assertEquals(7, MenuScreens.count());
        // Only these three block entity types must have a renderer registered.
        for (BlockEntityType<?> type : List.of(ModBlockEntities.WIRELESS_TERMINAL.get(), ModBlockEntities.ITEM_DISPLAY.get(),
                ModBlockEntities.WATER_FAUCET.get())) {
            assertNotNull(loader.renderers().getBlockEntityRenderer(type));
        }

        // orElseThrow fails the test if no contents event was fired for the redstone tab.
        BuildCreativeModeTabContentsEvent redstone = loader.creativeTabs().stream()
                .filter(tab -> tab.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS).findFirst().orElseThrow();
        List<String> tabIds = redstone.getEntries().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList();
        // Block items fill the first seven places in the tab and plain items the next six.
        assertEquals(BLOCKS, tabIds.subList(0, 7));
        assertEquals(ITEMS, tabIds.subList(7, 13));

        // A level built with an empty recipe manager is enough to place the hub and query it.
        ServerLevel level = new ServerLevel(new RecipeManager());
        BlockPos hubPos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(hubPos, ModBlocks.STORAGE_HUB.get().defaultBlockState());
        StorageHubBlockEntity hub = assertInstanceOf(StorageHubBlockEntity.class, level.getBlockEntity(hubPos));
        // The item handler exposed on the top face must be the very handler the hub holds.
        assertSame(hub.getInventory(), level.getCapability(Capabilities.ItemHandler.BLOCK, hubPos, Direction.UP));
    }
}
