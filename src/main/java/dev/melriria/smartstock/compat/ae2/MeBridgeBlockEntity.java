/*
 * Block entity for the bridge block that keeps a link to one neighbouring AE2 grid and a handler
 * over its storage. serverTick rescans the six neighbours every 20 ticks through
 * refreshConnection, and getItemHandler refreshes the handler's snapshot on each call, so callers
 * see contents as of that call. Beyond the base data, only the connection flag is saved.
 */
package dev.melriria.smartstock.compat.ae2;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.MEStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class MeBridgeBlockEntity extends BlockEntity {
    private static final int REFRESH_INTERVAL = 20;

    private @Nullable MeStorageItemHandler itemHandler;
    private @Nullable IGrid connectedGrid;
    private int refreshCooldown;

    public MeBridgeBlockEntity(BlockPos pos, BlockState state) {
        super(Ae2BlockEntities.ME_BRIDGE.get(), pos, state);
    }

    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }

        // The cooldown starts at 0, so the first tick drops it to -1 and refreshes at once; after
        // that it refreshes every 20th tick.
        if (--refreshCooldown > 0) {
            return;
        }
        refreshCooldown = REFRESH_INTERVAL;
        refreshConnection();
    }

    public void refreshConnection() {
        if (level == null) {
            return;
        }

        // Cleared first so a bridge whose grid is gone reads as disconnected; the first face in
        // Direction.values() order with an active grid wins, and later faces are not checked.
        connectedGrid = null;
        itemHandler = null;

        for (Direction direction : Direction.values()) {
            BlockPos neighbor = worldPosition.relative(direction);
            var grid = MeGridAccess.findGrid(level, neighbor, direction.getOpposite());
            if (grid == null) {
                continue;
            }

            MEStorage storage = grid.getStorageService().getInventory();
            connectedGrid = grid;
            itemHandler = new MeStorageItemHandler(storage, IActionSource.empty());
            itemHandler.refresh();
            setChanged();
            return;
        }
    }

    public @Nullable IItemHandler getItemHandler() {
        if (itemHandler != null) {
            itemHandler.refresh();
        }
        return itemHandler;
    }

    public @Nullable IGrid getConnectedGrid() {
        return connectedGrid;
    }

    public boolean isConnected() {
        return connectedGrid != null;
    }

    public Component getStatusText() {
        return isConnected()
                ? Component.translatable("message.smartstock.me_bridge.connected")
                : Component.translatable("message.smartstock.me_bridge.disconnected");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Connected", isConnected());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Zero makes the next serverTick rebuild the grid link and handler from the world.
        refreshCooldown = 0;
    }
}
