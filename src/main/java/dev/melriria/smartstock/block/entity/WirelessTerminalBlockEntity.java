/*
 * Keeps the state of a wireless terminal that can span a multiblock, where non-origin parts
 * forward most reads and writes to the origin entity returned by getOriginEntity. The origin owns
 * the range upgrades, the list of linked stock terminals and the craft, withdraw and deposit
 * option lists. Links are accepted only inside a cube around the origin sized by
 * LinkRange.calculate over the upgrades, and toggleLink and setLinkedTerminalsQuiet add no more
 * than 16. Server-side refreshes pull options from each linked StockTerminalBlockEntity, keep the
 * best per item and sort them by label. syncTo sends them to a player, and NBT persistence covers
 * the geometry, links, upgrades and craft options.
 */
package dev.melriria.smartstock.block.entity;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.block.WirelessMultiblock;
import dev.melriria.smartstock.craft.CraftOption;
import dev.melriria.smartstock.craft.DepositScanner;
import dev.melriria.smartstock.craft.VaultInventoryHelper;
import dev.melriria.smartstock.craft.WithdrawOption;
import dev.melriria.smartstock.menu.WirelessTerminalMenu;
import dev.melriria.smartstock.menu.WirelessUpgradeMenu;
import dev.melriria.smartstock.network.ModNetworking;
import dev.melriria.smartstock.range.LinkRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class WirelessTerminalBlockEntity extends BlockEntity implements MenuProvider {

	/**
	 * Positions of linked stock terminals, used through the origin entity; refreshes drop entries
	 * that are out of range or no longer hold a stock terminal.
	 */
	private final List<BlockPos> linkedTerminals = new ArrayList<>();
	private final List<CraftOption> craftOptions = new ArrayList<>();
	private final List<WithdrawOption> withdrawOptions = new ArrayList<>();
	private final List<WithdrawOption> depositOptions = new ArrayList<>();
	/**
	 * Four one-item slots that accept only range upgrades; getUpgradeHandler and getLinkRange read
	 * the origin's handler, so slots on non-origin parts go unused by them.
	 */
	private final ItemStackHandler upgrades = new ItemStackHandler(4) {
		@Override
		protected void onContentsChanged(final int slot) {
			WirelessTerminalBlockEntity.this.setChanged();
			if (WirelessTerminalBlockEntity.this.level != null && !WirelessTerminalBlockEntity.this.level.isClientSide()) {
				// Runs on every server-side slot change, so removing an upgrade immediately
				// unlinks terminals the smaller range no longer covers.
				pruneOutOfRangeLinks();
				// UPDATE_ALL notifies neighbours and resends the block to clients, so they see the new
				// upgrade state.
				WirelessTerminalBlockEntity.this.level.sendBlockUpdated(WirelessTerminalBlockEntity.this.worldPosition, WirelessTerminalBlockEntity.this.getBlockState(), WirelessTerminalBlockEntity.this.getBlockState(), Block.UPDATE_ALL);
			}
		}

		@Override
		public boolean isItemValid(final int slot, final ItemStack stack) {
			return LinkRange.isRangeUpgrade(stack);
		}

		@Override
		public int getSlotLimit(final int slot) {
			return 1;
		}
	};

	/**
	 * Until setMultiblock or loadAdditional runs, the entity describes a 1x1 multiblock whose
	 * origin is its own position.
	 */
	private BlockPos multiblockOrigin = BlockPos.ZERO;
	private int multiWidth = 1;
	private int multiHeight = 1;
	private boolean multiblockOriginFlag = true;

	public WirelessTerminalBlockEntity(final BlockPos pos, final BlockState state) {
		super(ModBlockEntities.WIRELESS_TERMINAL.get(), pos, state);
		this.multiblockOrigin = pos.immutable();
	}

	public ItemStackHandler getUpgradeHandler() {
		return this.getOriginEntity().upgrades;
	}

	public int getLinkRange() {
		return LinkRange.calculate(this.getOriginEntity().upgrades);
	}

	public boolean isInLinkRange(final BlockPos target) {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		// The cube is the origin's block box grown by the range on every side, tested against the
		// target's centre; with range 8 at origin (0,64,0), x spans -8 to 9, so a target at x=8
		// (centre 8.5) is inside and x=9 (centre 9.5) is not.
		final AABB area = new AABB(origin.worldPosition).inflate(origin.getLinkRange());
		return area.contains(Vec3.atCenterOf(target));
	}

	public void pruneOutOfRangeLinks() {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		if (origin != this) {
			origin.pruneOutOfRangeLinks();
			return;
		}

		// Comparing sizes means the refresh and the dirty mark happen only when at least one link
		// was removed.
		final int before = this.linkedTerminals.size();
		this.linkedTerminals.removeIf(pos -> !this.isInLinkRange(pos));
		if (this.linkedTerminals.size() != before) {
			this.refreshCraftOptions();
			this.setChanged();
		}
	}

	/**
	 * Each non-empty slot is dropped at the given position and then emptied; setStackInSlot fires
	 * onContentsChanged, so each clear also prunes links and sends a block update.
	 */
	public void dropUpgrades(final Level level, final BlockPos pos) {
		for (int slot = 0; slot < this.upgrades.getSlots(); slot++) {
			final ItemStack stack = this.upgrades.getStackInSlot(slot);
			if (!stack.isEmpty()) {
				Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
				this.upgrades.setStackInSlot(slot, ItemStack.EMPTY);
			}
		}
	}

	public MenuProvider upgradeMenuProvider() {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		// The menu is bound to the origin resolved when the provider is built, not to the part the
		// player clicked.
		return new SimpleMenuProvider((containerId, inventory, player) -> new WirelessUpgradeMenu(containerId, inventory, origin), Component.translatable("gui.smartstock.wireless_upgrades"));
	}

	public static void openUpgradeMenu(final ServerPlayer player, final WirelessTerminalBlockEntity terminal) {
		// The same 8-block distance check as menu use, measured from the origin's centre.
		if (!terminal.isWithinRange(player)) {
			return;
		}
		final WirelessTerminalBlockEntity origin = terminal.getOriginEntity();
		// Passing the origin's position sends it along with the menu opening, so the client side
		// can find the same block entity.
		player.openMenu(origin.upgradeMenuProvider(), origin.getBlockPos());
	}

	/**
	 * Width and height are clamped to at least 1, so a zero or negative size from the caller still
	 * gives a usable render box.
	 */
	public void setMultiblock(final BlockPos origin, final int width, final int height, final boolean isOrigin) {
		this.multiblockOrigin = origin.immutable();
		this.multiWidth = Math.max(1, width);
		this.multiHeight = Math.max(1, height);
		this.multiblockOriginFlag = isOrigin;
		this.setChanged();
	}

	public boolean isMultiblockOrigin() {
		return this.multiblockOriginFlag;
	}

	public BlockPos getMultiblockOrigin() {
		return this.multiblockOrigin;
	}

	public int getMultiWidth() {
		return this.multiWidth;
	}

	public int getMultiHeight() {
		return this.multiHeight;
	}

	/**
	 * Falls back to this entity when it is flagged as origin, when no level is set yet, or when
	 * the stored origin position no longer holds a wireless terminal.
	 */
	public WirelessTerminalBlockEntity getOriginEntity() {
		if (this.multiblockOriginFlag || this.level == null) {
			return this;
		}
		final BlockEntity be = this.level.getBlockEntity(this.multiblockOrigin);
		if (be instanceof WirelessTerminalBlockEntity origin) {
			return origin;
		}
		return this;
	}

	public List<BlockPos> getLinkedTerminals() {
		return Collections.unmodifiableList(this.linkedTerminals);
	}

	/**
	 * Unlike the quiet variant, this also rebuilds craft options and marks the entity dirty.
	 */
	public void setLinkedTerminals(final List<BlockPos> links) {
		this.setLinkedTerminalsQuiet(links);
		this.refreshCraftOptions();
		this.setChanged();
	}

	/**
	 * Works on this entity's own list but checks range through the origin, and neither refreshes
	 * options nor marks the entity dirty.
	 */
	public void setLinkedTerminalsQuiet(final List<BlockPos> links) {
		this.linkedTerminals.clear();
		for (final BlockPos link : links) {
			// Keeps the first 16 in-range links in input order; out-of-range entries are skipped
			// without counting toward the cap, so 20 inputs with 2 out of range keep the first 16
			// of the remaining 18.
			if (this.linkedTerminals.size() >= 16) {
				break;
			}
			if (!this.isInLinkRange(link)) {
				continue;
			}
			this.linkedTerminals.add(link.immutable());
		}
	}

	public void clearCraftOptions() {
		this.craftOptions.clear();
	}

	/**
	 * Returns true only when a link was added; removing an existing link, a full list or an
	 * out-of-range target all return false.
	 */
	public boolean toggleLink(final BlockPos pos) {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		if (origin != this) {
			return origin.toggleLink(pos);
		}
		// Removal is checked before the cap, so a full list of 16 can still be toggled off.
		if (this.linkedTerminals.removeIf(p -> p.equals(pos))) {
			this.setChanged();
			this.refreshCraftOptions();
			// The block update resends getUpdateTag to clients so they see the changed link list.
			this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
			return false;
		}
		if (this.linkedTerminals.size() >= 16) {
			return false;
		}
		if (!this.isInLinkRange(pos)) {
			return false;
		}
		this.linkedTerminals.add(pos.immutable());
		this.setChanged();
		this.refreshCraftOptions();
		this.refreshWithdrawOptions();
		this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
		return true;
	}

	public List<CraftOption> getCraftOptions() {
		return Collections.unmodifiableList(this.getOriginEntity().craftOptions);
	}

	public List<WithdrawOption> getWithdrawOptions() {
		return Collections.unmodifiableList(this.getOriginEntity().withdrawOptions);
	}

	public List<WithdrawOption> getDepositOptions() {
		return Collections.unmodifiableList(this.getOriginEntity().depositOptions);
	}

	/**
	 * Server-only; each in-range link holding a stock terminal is refreshed first, and its options
	 * are tagged with that link as their source.
	 */
	public void refreshCraftOptions() {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		if (origin != this) {
			origin.refreshCraftOptions();
			return;
		}
		if (this.level == null || this.level.isClientSide()) {
			return;
		}

		final Map<ResourceLocation, CraftOption> bestByResult = new HashMap<>();
		final List<BlockPos> valid = new ArrayList<>();
		for (final BlockPos link : this.linkedTerminals) {
			if (!this.isInLinkRange(link)) {
				continue;
			}
			if (!(this.level.getBlockEntity(link) instanceof StockTerminalBlockEntity stock)) {
				continue;
			}
			valid.add(link);
			stock.refreshCraftOptions();
			for (final CraftOption option : stock.getCraftOptions()) {
				final CraftOption sourced = option.withSource(link);
				final CraftOption existing = bestByResult.get(sourced.resultItemId());
				// The strict comparison keeps the earlier link on ties, so if two terminals both
				// offer 20 of an item the one listed first supplies it.
				if (existing == null || sourced.maxCount() > existing.maxCount()) {
					bestByResult.put(sourced.resultItemId(), sourced);
				}
			}
		}
		// Links that failed either check are dropped here, so a broken or moved stock terminal
		// unlinks itself on the next refresh.
		if (valid.size() != this.linkedTerminals.size()) {
			this.linkedTerminals.clear();
			this.linkedTerminals.addAll(valid);
		}
		this.craftOptions.clear();
		this.craftOptions.addAll(bestByResult.values());
		// Sorting by label case-insensitively gives a fixed order regardless of HashMap iteration.
		this.craftOptions.sort(Comparator.comparing(CraftOption::label, String.CASE_INSENSITIVE_ORDER));
		this.setChanged();
	}

	/**
	 * Same selection as craft options, keyed by item id and compared by maxCount.
	 */
	public void refreshWithdrawOptions() {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		if (origin != this) {
			origin.refreshWithdrawOptions();
			return;
		}
		if (this.level == null || this.level.isClientSide()) {
			return;
		}

		final Map<ResourceLocation, WithdrawOption> bestByItem = new HashMap<>();
		final List<BlockPos> valid = new ArrayList<>();
		for (final BlockPos link : this.linkedTerminals) {
			if (!this.isInLinkRange(link)) {
				continue;
			}
			if (!(this.level.getBlockEntity(link) instanceof StockTerminalBlockEntity stock)) {
				continue;
			}
			valid.add(link);
			stock.refreshWithdrawOptions();
			for (final WithdrawOption option : stock.getWithdrawOptions()) {
				final WithdrawOption sourced = option.withSource(link);
				final WithdrawOption existing = bestByItem.get(sourced.itemId());
				if (existing == null || sourced.maxCount() > existing.maxCount()) {
					bestByItem.put(sourced.itemId(), sourced);
				}
			}
		}
		if (valid.size() != this.linkedTerminals.size()) {
			this.linkedTerminals.clear();
			this.linkedTerminals.addAll(valid);
		}
		this.withdrawOptions.clear();
		this.withdrawOptions.addAll(bestByItem.values());
		this.withdrawOptions.sort(Comparator.comparing(WithdrawOption::label, String.CASE_INSENSITIVE_ORDER));
		this.setChanged();
	}

	/**
	 * Deposit options depend on the player's inventory, so they are rebuilt per player and all
	 * point to a single target terminal.
	 */
	public void refreshDepositOptions(final Player player) {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		if (origin != this) {
			origin.refreshDepositOptions(player);
			return;
		}
		if (this.level == null || this.level.isClientSide() || player == null) {
			return;
		}

		final BlockPos target = this.findDepositTarget();
		this.depositOptions.clear();
		// With no usable target, the list is left empty so the client shows no deposit choices.
		if (target.equals(BlockPos.ZERO)) {
			this.setChanged();
			return;
		}

		for (final WithdrawOption option : DepositScanner.scan(player)) {
			this.depositOptions.add(option.withSource(target));
		}
		this.depositOptions.sort(Comparator.comparing(WithdrawOption::label, String.CASE_INSENSITIVE_ORDER));
		this.setChanged();
	}

	// Returns BlockPos.ZERO when no linked terminal has an adjacent inventory.
	private BlockPos findDepositTarget() {
		// Link order decides the target: the first in-range link with an adjacent inventory wins.
		for (final BlockPos link : this.linkedTerminals) {
			if (this.isInLinkRange(link)
				&& !VaultInventoryHelper.getAdjacentInventories(this.level, link).isEmpty()) {
				return link;
			}
		}
		return BlockPos.ZERO;
	}

	/**
	 * Deposit options are left out because they need a player; syncTo handles them.
	 */
	public void refreshTerminal() {
		this.refreshCraftOptions();
		this.refreshWithdrawOptions();
	}

	/**
	 * Payloads carry the origin's position and lists regardless of which part is asked.
	 */
	public ModNetworking.SyncCraftOptionsPayload createSyncPayload() {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		return ModNetworking.SyncCraftOptionsPayload.from(origin.worldPosition, origin.craftOptions);
	}

	public ModNetworking.SyncWithdrawOptionsPayload createWithdrawSyncPayload() {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		return ModNetworking.SyncWithdrawOptionsPayload.from(origin.worldPosition, origin.withdrawOptions);
	}

	public ModNetworking.SyncDepositOptionsPayload createDepositSyncPayload() {
		final WirelessTerminalBlockEntity origin = this.getOriginEntity();
		return ModNetworking.SyncDepositOptionsPayload.from(origin.worldPosition, origin.depositOptions);
	}

	/**
	 * Deposit options are refreshed before sending, but craft and withdraw options are sent as
	 * last stored, so callers refresh those separately when needed.
	 */
	public void syncTo(final ServerPlayer player) {
		this.refreshDepositOptions(player);
		PacketDistributor.sendToPlayer(player, this.createSyncPayload());
		PacketDistributor.sendToPlayer(player, this.createWithdrawSyncPayload());
		PacketDistributor.sendToPlayer(player, this.createDepositSyncPayload());
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("block.smartstock.wireless_terminal");
	}

	public boolean isWithinRange(final Player player) {
		final BlockPos pos = this.getOriginEntity().worldPosition;
		// 64 is the squared distance, so a player must be within 8 blocks of the origin's centre.
		return player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64D;
	}

	@Nullable
	@Override
	public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory, final Player player) {
		// Every part opens a menu on the origin, so all parts of one multiblock share one terminal
		// state.
		return new WirelessTerminalMenu(containerId, inventory, this.getOriginEntity());
	}

	/**
	 * Only the origin renders the whole multiblock; it grows its box by the larger dimension plus
	 * one, so a 3x2 multiblock grows by 4 blocks on every side.
	 */
	public AABB getRenderBoundingBox() {
		if (!this.multiblockOriginFlag) {
			return new AABB(this.worldPosition);
		}
		return new AABB(this.worldPosition).inflate(Math.max(this.multiWidth, this.multiHeight) + 1.0D);
	}

	/**
	 * Withdraw and deposit options are not written; they exist only until the next refresh or
	 * reload.
	 */
	@Override
	protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.putInt("ox", this.multiblockOrigin.getX());
		tag.putInt("oy", this.multiblockOrigin.getY());
		tag.putInt("oz", this.multiblockOrigin.getZ());
		tag.putInt("mw", this.multiWidth);
		tag.putInt("mh", this.multiHeight);
		tag.putBoolean("origin", this.multiblockOriginFlag);
		final ListTag links = new ListTag();
		for (final BlockPos link : this.linkedTerminals) {
			final CompoundTag entry = new CompoundTag();
			entry.putInt("x", link.getX());
			entry.putInt("y", link.getY());
			entry.putInt("z", link.getZ());
			links.add(entry);
		}
		tag.put("links", links);
		// Only the origin writes upgrades; when the key is absent on load, the handler keeps its
		// current contents.
		if (this.multiblockOriginFlag) {
			tag.put("upgrades", this.upgrades.serializeNBT(registries));
		}

		final ListTag options = new ListTag();
		for (final CraftOption option : this.craftOptions) {
			final CompoundTag entry = new CompoundTag();
			entry.putString("recipe", option.recipeId().toString());
			entry.putString("item", option.resultItemId().toString());
			entry.putString("name", option.displayName());
			entry.putInt("max", option.maxCount());
			entry.putInt("yield", option.resultPerCraft());
			entry.putInt("sx", option.sourcePos().getX());
			entry.putInt("sy", option.sourcePos().getY());
			entry.putInt("sz", option.sourcePos().getZ());
			options.add(entry);
		}
		tag.put("craftOptions", options);
	}

	@Override
	protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		this.multiblockOrigin = new BlockPos(tag.getInt("ox"), tag.getInt("oy"), tag.getInt("oz"));
		this.multiWidth = Math.max(1, tag.getInt("mw"));
		this.multiHeight = Math.max(1, tag.getInt("mh"));
		// A missing "origin" key is read as true, so data without the flag loads as a standalone
		// origin.
		this.multiblockOriginFlag = !tag.contains("origin") || tag.getBoolean("origin");
		this.linkedTerminals.clear();
		// TAG_COMPOUND selects compound entries only. Entries of any other type are ignored.
		final ListTag links = tag.getList("links", Tag.TAG_COMPOUND);
		for (int i = 0; i < links.size(); i++) {
			final CompoundTag entry = links.getCompound(i);
			this.linkedTerminals.add(new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z")));
		}
		if (tag.contains("upgrades")) {
			this.upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
		}
		this.craftOptions.clear();
		final ListTag options = tag.getList("craftOptions", Tag.TAG_COMPOUND);
		for (int i = 0; i < options.size(); i++) {
			final CompoundTag entry = options.getCompound(i);
			this.craftOptions.add(new CraftOption(
				ResourceLocation.parse(entry.getString("recipe")),
				ResourceLocation.parse(entry.getString("item")),
				entry.getString("name"),
				entry.getInt("max"),
				entry.contains("yield") ? Math.max(1, entry.getInt("yield")) : 1,
				new BlockPos(entry.getInt("sx"), entry.getInt("sy"), entry.getInt("sz"))
			));
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// The multiblock rebuild runs only on the server; clients get the resulting fields through
		// the update tag.
		if (this.level != null && !this.level.isClientSide()) {
			WirelessMultiblock.rebuildAround(this.level, this.worldPosition);
		}
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		// This packet carries getUpdateTag and is what sendBlockUpdated delivers to clients.
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
		// The client receives the same fields as the disk save, including links, upgrades and
		// craft options.
		return this.saveWithoutMetadata(registries);
	}
}
