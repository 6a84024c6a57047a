package dev.melriria.smartstock.compat.cc;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;

import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;
import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;
import dev.melriria.smartstock.craft.CraftOption;
import dev.melriria.smartstock.craft.StorageQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * ComputerCraft peripheral wrapping a Stock Terminal or Wireless Terminal block entity.
 * <p>
 * Exposes Lua methods for inventory queries and craft options. All item IDs use the
 * {@code namespace:path} format (e.g. {@code minecraft:iron_pickaxe}).
 */
public class SmartStockPeripheral implements IPeripheral {

    /**
     * Expected to be a stock or wireless terminal. Any other type makes every Lua method return an
     * empty result.
     */
    private final BlockEntity blockEntity;

    public SmartStockPeripheral(BlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Override
    public String getType() {
        // Lua scripts pass this name to peripheral.find, so changing it breaks existing scripts.
        return "smart_stock";
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Compares by reference, so two wrappers are equal only when they share the exact same
        // block entity instance.
        return other instanceof SmartStockPeripheral that && that.blockEntity == this.blockEntity;
    }

    /**
     * Returns a table mapping item IDs to the total count in connected storage.
     *
     * @return a map of {@code namespace:path} → count
     */
    @LuaFunction(mainThread = true)
    public final Map<String, Integer> listItems() {
        // With no level there is nothing to query, so this returns an empty table without
        // resolving terminals.
        Level level = blockEntity.getLevel();
        if (level == null) return Map.of();
        List<BlockPos> terminals = resolveStockTerminals();
        return StorageQuery.listItemsFromStockTerminals(level, terminals);
    }

    /**
     * Returns the inventory count for a specific item.
     *
     * @param itemId the item ID in {@code namespace:path} format
     * @return the count, or 0 if not present
     */
    @LuaFunction(mainThread = true)
    public final int getItemCount(String itemId) {
        // Builds the full item map just to read one entry. The key must match exactly in
        // namespace:path form, and an absent ID gives 0.
        Map<String, Integer> items = listItems();
        Integer count = items.get(itemId);
        return count == null ? 0 : count;
    }

    /**
     * Returns a list of craftable entries currently available for the terminal.
     * Each entry is a table with keys: {@code name}, {@code item}, {@code recipe},
     * {@code count}, and {@code source}.
     *
     * @return list of craftable entry tables
     */
    @LuaFunction(mainThread = true)
    public final List<Map<String, Object>> listCraftables() {
        // The mainThread flag makes ComputerCraft run these methods on the server thread, so
        // reading block entities here is done there.
        List<Map<String, Object>> result = new ArrayList<>();
        List<CraftOption> options = resolveCraftOptions();
        for (CraftOption option : options) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("name", option.label());
            entry.put("item", option.resultItemId().toString());
            entry.put("recipe", option.recipeId().toString());
            entry.put("count", option.maxCount());
            // Uses the same "x,y,z" format as listLinks, so scripts can match a source against a
            // link.
            entry.put("source", option.sourcePos().getX() + "," + option.sourcePos().getY() + "," + option.sourcePos().getZ());
            result.add(entry);
        }
        return result;
    }

    /**
     * Returns all linked stock terminal positions.
     *
     * @return list of {@code "x,y,z"} position strings
     */
    @LuaFunction(mainThread = true)
    public final List<String> listLinks() {
        List<String> result = new ArrayList<>();
        List<BlockPos> terminals = resolveStockTerminals();
        for (BlockPos pos : terminals) {
            result.add(pos.getX() + "," + pos.getY() + "," + pos.getZ());
        }
        return result;
    }

    /**
     * Returns the number of linked stock terminals.
     * Always 1 for a Stock Terminal peripheral; may be more for Wireless Terminal.
     *
     * @return the link count
     */
    @LuaFunction(mainThread = true)
    public final int getLinkCount() {
        // Always equals the size of listLinks. A stock terminal gives exactly 1.
        return resolveStockTerminals().size();
    }

    /**
     * A wireless terminal reports the links held by its origin entity. The result is a new list,
     * so callers never hold the origin's own list.
     */
    private List<BlockPos> resolveStockTerminals() {
        if (blockEntity instanceof WirelessTerminalBlockEntity wt) {
            WirelessTerminalBlockEntity origin = wt.getOriginEntity();
            return new ArrayList<>(origin.getLinkedTerminals());
        }
        if (blockEntity instanceof StockTerminalBlockEntity st) {
            return List.of(st.getBlockPos());
        }
        return List.of();
    }

    /**
     * Refreshes before reading so Lua sees current options. Every call therefore recomputes them
     * on the terminal.
     */
    private List<CraftOption> resolveCraftOptions() {
        if (blockEntity instanceof WirelessTerminalBlockEntity wt) {
            WirelessTerminalBlockEntity origin = wt.getOriginEntity();
            origin.refreshCraftOptions();
            return new ArrayList<>(origin.getCraftOptions());
        }
        if (blockEntity instanceof StockTerminalBlockEntity st) {
            st.refreshCraftOptions();
            return new ArrayList<>(st.getCraftOptions());
        }
        return List.of();
    }
}
