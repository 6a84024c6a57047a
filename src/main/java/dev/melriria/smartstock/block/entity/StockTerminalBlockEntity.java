/*
 * Keeps three option lists for a terminal block: craft options from RecipeScanner and withdraw
 * options from StorageScanner, both read from the inventories next to the block, and deposit
 * options from DepositScanner over one player. The refresh methods rebuild these lists in place.
 * The payload builders and syncTo send their current contents to a player. Only the craft list is
 * written to NBT, so it alone survives a reload and reaches clients through the update tag and
 * packet. The withdraw and deposit lists live only in memory.
 */
package dev.melriria.smartstock.block.entity;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.craft.CraftOption;
import dev.melriria.smartstock.craft.DepositScanner;
import dev.melriria.smartstock.craft.RecipeScanner;
import dev.melriria.smartstock.craft.StorageScanner;
import dev.melriria.smartstock.craft.VaultInventoryHelper;
import dev.melriria.smartstock.craft.WithdrawOption;
import dev.melriria.smartstock.menu.StockTerminalMenu;
import dev.melriria.smartstock.network.ModNetworking;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class StockTerminalBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Filled by refreshCraftOptions; it is the only list saved, loaded and carried in the update
     * tag.
     */
    private final List<CraftOption> craftOptions = new ArrayList<>();
    /**
     * Not persisted, so after a load it stays empty until refreshWithdrawOptions runs.
     */
    private final List<WithdrawOption> withdrawOptions = new ArrayList<>();
    /**
     * One shared list built from a single player's inventory; each refreshDepositOptions call
     * replaces it, so it holds whichever player was refreshed last.
     */
    private final List<WithdrawOption> depositOptions = new ArrayList<>();

    public StockTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STOCK_TERMINAL.get(), pos, state);
    }

    /**
     * Returns a read-only view of the live list, not a copy, so later refreshes show through it.
     */
    public List<CraftOption> getCraftOptions() {
        return Collections.unmodifiableList(craftOptions);
    }

    public List<WithdrawOption> getWithdrawOptions() {
        return Collections.unmodifiableList(withdrawOptions);
    }

    public List<WithdrawOption> getDepositOptions() {
        return Collections.unmodifiableList(depositOptions);
    }

    /**
     * Without a level the old list is kept as it is. Otherwise the adjacent inventories are looked
     * up anew on each call and the list is replaced, and setChanged marks the entity for saving.
     */
    public void refreshCraftOptions() {
        if (this.level == null) {
            return;
        }
        List<IItemHandler> inventories = VaultInventoryHelper.getAdjacentInventories(this.level, this.worldPosition);
        this.craftOptions.clear();
        this.craftOptions.addAll(RecipeScanner.scan(this.level, inventories));
        this.setChanged();
    }

    public void refreshWithdrawOptions() {
        if (this.level == null) {
            return;
        }
        List<IItemHandler> inventories = VaultInventoryHelper.getAdjacentInventories(this.level, this.worldPosition);
        this.withdrawOptions.clear();
        this.withdrawOptions.addAll(StorageScanner.scan(this.level, inventories));
        this.setChanged();
    }

    /**
     * A null level or player returns before the clear and leaves the old list in place. Once
     * cleared, the adjacent inventories serve only as a presence check: with none, the list stays
     * cleared. The options themselves come from the player's inventory.
     */
    public void refreshDepositOptions(Player player) {
        if (this.level == null || player == null) {
            return;
        }
        this.depositOptions.clear();
        List<IItemHandler> inventories = VaultInventoryHelper.getAdjacentInventories(this.level, this.worldPosition);
        if (inventories.isEmpty()) {
            this.setChanged();
            return;
        }
        this.depositOptions.addAll(DepositScanner.scan(player));
        this.setChanged();
    }

    /**
     * Deposit options are left out because they need a player; syncTo refreshes them.
     */
    public void refreshTerminal() {
        this.refreshCraftOptions();
        this.refreshWithdrawOptions();
    }

    /**
     * Built from the list as it stands, so refresh first to send current data.
     */
    public ModNetworking.SyncCraftOptionsPayload createSyncPayload() {
        return ModNetworking.SyncCraftOptionsPayload.from(this.worldPosition, this.craftOptions);
    }

    public ModNetworking.SyncWithdrawOptionsPayload createWithdrawSyncPayload() {
        return ModNetworking.SyncWithdrawOptionsPayload.from(this.worldPosition, this.withdrawOptions);
    }

    public ModNetworking.SyncDepositOptionsPayload createDepositSyncPayload() {
        return ModNetworking.SyncDepositOptionsPayload.from(this.worldPosition, this.depositOptions);
    }

    /**
     * Only the deposit list is refreshed here, and before its payload is built. The craft and
     * withdraw payloads go out with whatever the last refresh left. The three lists are sent as
     * three separate packets.
     */
    public void syncTo(ServerPlayer player) {
        this.refreshDepositOptions(player);
        PacketDistributor.sendToPlayer(player, this.createSyncPayload());
        PacketDistributor.sendToPlayer(player, this.createWithdrawSyncPayload());
        PacketDistributor.sendToPlayer(player, this.createDepositSyncPayload());
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.smartstock.stock_terminal");
    }

    /**
     * Compares the squared distance to the block centre with 64, which is 8 blocks. A player 8
     * blocks east of the centre gives 64 and is in range; at 8.01 blocks the value is about 64.16
     * and is out.
     */
    public boolean isWithinRange(Player player) {
        return player.distanceToSqr(this.worldPosition.getX() + 0.5D, this.worldPosition.getY() + 0.5D, this.worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new StockTerminalMenu(containerId, inventory, this);
    }

    /**
     * Writes each craft option as a compound with five keys under one list. Withdraw and deposit
     * options are not written.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (CraftOption option : this.craftOptions) {
            CompoundTag entry = new CompoundTag();
            entry.putString("recipe", option.recipeId().toString());
            entry.putString("item", option.resultItemId().toString());
            entry.putString("name", option.displayName());
            entry.putInt("max", option.maxCount());
            entry.putInt("yield", option.resultPerCraft());
            list.add(entry);
        }
        tag.put("craftOptions", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.craftOptions.clear();
        // TAG_COMPOUND selects compound entries only, so entries of any other type are skipped
        // rather than failing the cast below.
        ListTag list = tag.getList("craftOptions", Tag.TAG_COMPOUND);
        for (Tag entryTag : list) {
            CompoundTag entry = (CompoundTag) entryTag;
            ResourceLocation recipeId = ResourceLocation.parse(entry.getString("recipe"));
            // Older entries without the optional keys still load: a missing item becomes
            // minecraft:air and a missing name falls back to the name default.
            ResourceLocation resultItemId = entry.contains("item") ? ResourceLocation.parse(entry.getString("item")) : ResourceLocation.withDefaultNamespace("air");
            String displayName = entry.contains("name") ? entry.getString("name") : "";
            int max = entry.getInt("max");
            // Yield is clamped to at least 1, so a stored 0 or -3 becomes 1, and a missing key
            // also gives 1. A missing max reads as 0.
            int yield = entry.contains("yield") ? Math.max(1, entry.getInt("yield")) : 1;
            this.craftOptions.add(new CraftOption(recipeId, resultItemId, displayName, max, yield));
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries getUpdateTag, so clients receive the craft options whenever the block
        // is updated.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Saves without the id and position metadata: the same craft-option data as
        // saveAdditional.
        return this.saveWithoutMetadata(registries);
    }
}
