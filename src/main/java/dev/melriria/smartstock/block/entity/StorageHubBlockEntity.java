/*
 * Runs a hub block with a nine-slot buffer and an ordered list of linked source positions. While
 * enabled, auto mode is on and links exist, serverTick calls StorageConsolidator every tenth call
 * with the buffer and links and records how many items moved. consolidateNow does the same on
 * demand. The GUI reads the flags, the link count and the last move count through a ContainerData
 * that ignores writes. Every state change goes through syncToClients, which marks the entity dirty
 * and sends a block update carrying the full saved data. The flags, buffer, links and last count
 * are persisted; the tick cooldown is not.
 */
package dev.melriria.smartstock.block.entity;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.craft.StorageConsolidator;
import dev.melriria.smartstock.craft.StorageLinkHelper;
import dev.melriria.smartstock.menu.StorageHubMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a buffer and the links to the sources: at regular intervals it
 * consolidates through StorageConsolidator (automatic consolidation).
 */
public class StorageHubBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot count of the buffer handler.
     */
    public static final int SLOT_COUNT = 9;

    // ContainerData: state for the client GUI
    public static final int DATA_ENABLED = 0;
    public static final int DATA_AUTO = 1;
    public static final int DATA_LINKS = 2;
    public static final int DATA_LAST_MOVE = 3;
    /**
     * getCount returns this value, so any index at or above it is not reported; raise it when
     * adding an index.
     */
    public static final int DATA_COUNT = 4;

    /**
     * Each change to the buffer only marks the entity for saving; it does not send a client
     * update.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    /**
     * Order matters: the first entry is what getPrimarySource returns. toggleSourceLink stores
     * each entry as an immutable copy.
     */
    private final List<BlockPos> linkedSources = new ArrayList<>();
    /**
     * Created once; its get reads the live fields on each call, so it never needs rebuilding.
     */
    private final ContainerData data = createContainerData();

    private boolean enabled = true;
    private boolean autoConsolidate = true;
    /**
     * Starts at 0, so the first eligible tick consolidates at once.
     */
    private int tickCooldown = 0;
    /**
     * Result of the latest consolidation, exposed as DATA_LAST_MOVE and saved.
     */
    private int lastMovedCount = 0;

    public StorageHubBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_HUB.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public ContainerData createMenuData() {
        return data;
    }

    private ContainerData createContainerData() {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Booleans are encoded as 1 or 0, and unknown indexes give 0.
                return switch (index) {
                    case DATA_ENABLED -> enabled ? 1 : 0;
                    case DATA_AUTO -> autoConsolidate ? 1 : 0;
                    case DATA_LINKS -> linkedSources.size();
                    case DATA_LAST_MOVE -> lastMovedCount;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // State cannot be changed through ContainerData
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public void serverTick(ServerLevel level) {
        // The cooldown is not decremented while paused, so a resumed hub continues from its
        // remaining count.
        if (!enabled || !autoConsolidate || linkedSources.isEmpty()) {
            return;
        }
        // Trace: the cooldown starts at 0 and drops to -1, so consolidation runs and the cooldown
        // is set to 10. The next nine calls count 9 down to 1 and return, and the tenth reaches 0
        // and runs again.
        if (--tickCooldown > 0) {
            return;
        }
        tickCooldown = 10; // every half second
        int moved = StorageConsolidator.consolidate(level, worldPosition, inventory, linkedSources);
        // A client update is sent only when the count changes. A repeated nonzero count still
        // moved items, so it only marks the entity dirty, and a repeated 0 does nothing.
        if (moved != lastMovedCount) {
            lastMovedCount = moved;
            syncToClients();
        } else if (moved > 0) {
            setChanged();
        }
    }

    // ===== Controlled API =====

    public boolean isEnabled() {
        return enabled;
    }

    public void toggleEnabled() {
        enabled = !enabled;
        syncToClients();
    }

    public boolean isAutoConsolidate() {
        return autoConsolidate;
    }

    public void toggleAutoConsolidate() {
        autoConsolidate = !autoConsolidate;
        syncToClients();
    }

    /**
     * Ignores the enabled and auto flags and the cooldown, and always syncs. On a client-side
     * level it returns 0 and changes nothing.
     */
    public int consolidateNow() {
        if (level instanceof ServerLevel serverLevel) {
            lastMovedCount = StorageConsolidator.consolidate(serverLevel, worldPosition, inventory, linkedSources);
            syncToClients();
            return lastMovedCount;
        }
        return 0;
    }

    public List<BlockPos> getLinkedSources() {
        return Collections.unmodifiableList(linkedSources);
    }

    @Nullable
    public BlockPos getPrimarySource() {
        return linkedSources.isEmpty() ? null : linkedSources.getFirst();
    }

    /**
     * Toggles the link to a source; returns true if it is now linked.
     */
    public boolean toggleSourceLink(BlockPos pos) {
        // Matching is by coordinates, so an existing link is removed, and false is returned,
        // whatever the mutability of pos.
        if (linkedSources.removeIf(p -> p.equals(pos))) {
            syncToClients();
            return false;
        }
        // At the limit nothing changes and no sync is sent.
        if (linkedSources.size() >= StorageLinkHelper.MAX_HUB_LINKS) {
            return false;
        }
        linkedSources.add(pos.immutable());
        syncToClients();
        return true;
    }

    public void clearLinks() {
        linkedSources.clear();
        syncToClients();
    }

    /**
     * Drops the buffer's contents into the world and empties it.
     */
    public void dropContents(Level level, BlockPos pos) {
        // Uses the given level and position, not this entity's own. Each slot is emptied after its
        // drop, so the stack is not left in the buffer as well.
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
                inventory.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * setChanged always runs. The block update is sent only on the server, with the same old and
     * new state, so clients get getUpdatePacket's data.
     */
    public void syncToClients() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    // ===== MenuProvider =====

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.smartstock.storage_hub");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new StorageHubMenu(containerId, inventory, this);
    }

    // ===== Persistence =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // tickCooldown is not written; it is reset on load instead.
        super.saveAdditional(tag, registries);
        tag.putBoolean("Enabled", enabled);
        tag.putBoolean("AutoConsolidate", autoConsolidate);
        tag.put("Inventory", inventory.serializeNBT(registries));
        ListTag links = new ListTag();
        for (BlockPos link : linkedSources) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("x", link.getX());
            entry.putInt("y", link.getY());
            entry.putInt("z", link.getZ());
            links.add(entry);
        }
        tag.put("links", links);
        tag.putInt("LastMoved", lastMovedCount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Default true if the key is missing
        enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        autoConsolidate = !tag.contains("AutoConsolidate") || tag.getBoolean("AutoConsolidate");
        if (tag.contains("Inventory")) {
            // Without the key the buffer keeps its current contents.
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }
        linkedSources.clear();
        if (tag.contains("links", Tag.TAG_LIST)) {
            // Entries that are not compounds give an empty list, and missing coordinates read as
            // 0.
            ListTag links = tag.getList("links", Tag.TAG_COMPOUND);
            for (int i = 0; i < links.size(); i++) {
                CompoundTag entry = links.getCompound(i);
                linkedSources.add(new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z")));
            }
        }
        lastMovedCount = tag.getInt("LastMoved");
        // Resets the cooldown so the first eligible tick after a load consolidates immediately.
        tickCooldown = 0;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the full saved state, including the buffer contents and links.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
