/*
 * Crop farmer block entity: while enabled and allowed by its redstone mode, serverTick calls
 * CropHarvester every 20 ticks with the radius and the linked storage positions. The toggle, cycle
 * and link methods each end in syncToClients, which marks the entity changed and, on the server,
 * sends a block update. The menu reads live values through the ContainerData slot indices. Clients
 * are filled from the same tag that saveAdditional writes.
 */
package dev.melriria.smartstock.block.entity;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.craft.CropHarvester;
import dev.melriria.smartstock.craft.StorageLinkHelper;
import dev.melriria.smartstock.menu.CropFarmerMenu;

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
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CropFarmerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot indices of the ContainerData shared with the menu; DATA_COUNT is the number of slots.
     */
    public static final int DATA_ENABLED = 0;
    public static final int DATA_REDSTONE = 1;
    public static final int DATA_RADIUS = 2;
    public static final int DATA_LINKS = 3;
    public static final int DATA_ACTIVE = 4;
    public static final int DATA_SHOW_RADIUS = 5;
    public static final int DATA_COUNT = 6;

    private static final int TICK_INTERVAL = 20;

    private final List<BlockPos> linkedStorage = new ArrayList<>();
    private final ContainerData data = createContainerData();

    private boolean enabled = true;
    private boolean showRadiusPreview = true;
    private FarmerRedstoneMode redstoneMode = FarmerRedstoneMode.IGNORE;
    private int radius = 4;
    private int tickCooldown;
    private int lastActionCount;

    public CropFarmerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CROP_FARMER.get(), pos, state);
    }

    public ContainerData createMenuData() {
        return data;
    }

    /**
     * Each get reads the live field, and DATA_ACTIVE re-checks shouldRun, redstone included, on
     * every read. set ignores writes, so this data cannot change settings.
     */
    private ContainerData createContainerData() {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_ENABLED -> enabled ? 1 : 0;
                    case DATA_REDSTONE -> redstoneMode.ordinal();
                    case DATA_RADIUS -> radius;
                    case DATA_LINKS -> linkedStorage.size();
                    case DATA_ACTIVE -> shouldRun() ? 1 : 0;
                    case DATA_SHOW_RADIUS -> showRadiusPreview ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /**
     * The cooldown counts down only while the farmer may run. It starts at 0, so the first allowed
     * tick takes it to -1 and runs at once. After the reset to 20, the next nineteen calls return
     * early and the twentieth runs. Only a run that returns a positive count marks the entity
     * changed.
     */
    public void serverTick(ServerLevel level) {
        if (!shouldRun()) {
            return;
        }
        if (--tickCooldown > 0) {
            return;
        }
        tickCooldown = TICK_INTERVAL;
        lastActionCount = CropHarvester.tick(level, worldPosition, radius, linkedStorage);
        if (lastActionCount > 0) {
            setChanged();
        }
    }

    /**
     * False with no level or when disabled; otherwise any neighbour signal counts as powered, and
     * the mode decides whether power is ignored, blocks the run or is required.
     */
    public boolean shouldRun() {
        if (!enabled || level == null) {
            return false;
        }
        boolean powered = level.hasNeighborSignal(worldPosition);
        return switch (redstoneMode) {
            case IGNORE -> true;
            case PAUSE_WHEN_POWERED -> !powered;
            case RUN_WHEN_POWERED -> powered;
        };
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void toggleEnabled() {
        enabled = !enabled;
        syncToClients();
    }

    public FarmerRedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    public void cycleRedstoneMode() {
        redstoneMode = redstoneMode.next();
        syncToClients();
    }

    public int getRadius() {
        return radius;
    }

    public void cycleRadius() {
        // Steps 4, 5, 6, 7, 8, then wraps to 2, so cycling keeps the radius within 2 to 8.
        radius = radius >= 8 ? 2 : radius + 1;
        syncToClients();
    }

    public boolean isShowRadiusPreview() {
        return showRadiusPreview;
    }

    public void toggleShowRadiusPreview() {
        showRadiusPreview = !showRadiusPreview;
        syncToClients();
    }

    /**
     * Read-only view: changes go through toggleStorageLink or clearLinks.
     */
    public List<BlockPos> getLinkedStorage() {
        return Collections.unmodifiableList(linkedStorage);
    }

    @Nullable
    @Deprecated
    public BlockPos getLinkedTerminal() {
        return linkedStorage.isEmpty() ? null : linkedStorage.getFirst();
    }

    /**
     * Returns true only when pos is added. A link already present is removed, with any equal
     * entries, and the call returns false. At the link limit nothing changes, no sync is sent, and
     * it also returns false. immutable stops a mutable position passed in from altering the stored
     * link.
     */
    public boolean toggleStorageLink(BlockPos pos) {
        if (linkedStorage.removeIf(p -> p.equals(pos))) {
            syncToClients();
            return false;
        }
        if (linkedStorage.size() >= StorageLinkHelper.MAX_FARMER_LINKS) {
            return false;
        }
        linkedStorage.add(pos.immutable());
        syncToClients();
        return true;
    }

    public void clearLinks() {
        linkedStorage.clear();
        syncToClients();
    }

    public Component getStatusText() {
        if (!linkedStorage.isEmpty()) {
            return Component.translatable("message.smartstock.crop_farmer.status_links", radius, linkedStorage.size());
        }
        return Component.translatable("message.smartstock.crop_farmer.status", radius);
    }

    public Component getDetailText() {
        return Component.translatable("message.smartstock.crop_farmer.pickaxe");
    }

    /**
     * setChanged always runs, but the block update that makes clients receive getUpdatePacket is
     * sent only on the server.
     */
    public void syncToClients() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.smartstock.crop_farmer");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CropFarmerMenu(containerId, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Enabled", enabled);
        tag.putBoolean("ShowRadiusPreview", showRadiusPreview);
        tag.putString("RedstoneMode", redstoneMode.getSerializedName());
        tag.putInt("Radius", radius);
        ListTag links = new ListTag();
        for (BlockPos link : linkedStorage) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("x", link.getX());
            entry.putInt("y", link.getY());
            entry.putInt("z", link.getZ());
            links.add(entry);
        }
        tag.put("links", links);
        tag.putInt("LastAction", lastActionCount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key counts as true, so saves without these flags load enabled and showing the
        // preview.
        enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        showRadiusPreview = !tag.contains("ShowRadiusPreview") || tag.getBoolean("ShowRadiusPreview");
        // Starts at IGNORE and keeps it when the name is missing or matches no mode.
        redstoneMode = FarmerRedstoneMode.fromOrdinal(0);
        if (tag.contains("RedstoneMode")) {
            String mode = tag.getString("RedstoneMode");
            for (FarmerRedstoneMode candidate : FarmerRedstoneMode.values()) {
                if (candidate.getSerializedName().equals(mode)) {
                    redstoneMode = candidate;
                    break;
                }
            }
        }
        // getInt gives 0 for a missing key; whatever clampRadius returns, a result of zero or
        // below falls back to 4.
        radius = CropHarvester.clampRadius(tag.getInt("Radius"));
        if (radius <= 0) {
            radius = 4;
        }
        linkedStorage.clear();
        if (tag.contains("links", Tag.TAG_LIST)) {
            ListTag links = tag.getList("links", Tag.TAG_COMPOUND);
            for (int i = 0; i < links.size(); i++) {
                CompoundTag entry = links.getCompound(i);
                linkedStorage.add(new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z")));
            }
        } else if (tag.contains("LinkX")) {
            // Old format with a single link
            linkedStorage.add(new BlockPos(tag.getInt("LinkX"), tag.getInt("LinkY"), tag.getInt("LinkZ")));
        }
        lastActionCount = tag.getInt("LastAction");
        // Makes the first allowed tick after loading run the harvester at once.
        tickCooldown = 0;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Uses the full saved data, so clients receive the settings, the links and the last action
     * count.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
