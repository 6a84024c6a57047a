/*
 * Backs a display block that lists item counts, either scanned from nearby inventories or taken
 * from twelve one-item slots. Blocks can be grouped into a multiblock, and shared settings such as
 * title, formats, styles, scales, shadow, storage direction, scroll page and cached entries are
 * read and written on the origin entity that getOriginEntity finds, so other members forward to
 * it. On the server, serverTick on the origin rescans every SCAN_INTERVAL ticks through
 * refreshStorageEntries. That method replaces cachedEntries only when the contents differ and then
 * pushes state with syncToClients. getDisplayEntries pages the cache, and the full save doubles as
 * the client update tag.
 */
package dev.melriria.smartstock.block.entity;

import dev.melriria.smartstock.block.DisplayMultiblock;
import dev.melriria.smartstock.block.ItemDisplayBlock;
import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.craft.StorageScanner;
import dev.melriria.smartstock.craft.VaultInventoryHelper;
import dev.melriria.smartstock.craft.WithdrawOption;
import dev.melriria.smartstock.menu.ItemDisplayMenu;
import dev.melriria.smartstock.text.DisplayTextFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class ItemDisplayBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Size of displayItems; also caps how many legacy ids loadAdditional reads.
     */
    public static final int SLOT_COUNT      = 12;
    public static final int MAX_TITLE_LENGTH  = 128;
    public static final int MAX_FORMAT_LENGTH = 96;
    public static final int MIN_TEXT_SCALE    = 40;
    public static final int MAX_TEXT_SCALE    = 200;
    public static final int DEFAULT_TEXT_SCALE = 100;
    /**
     * Rows per page are ROWS_PER_BLOCK times the origin height, capped at MAX_ROWS_PER_PAGE:
     * height 1 gives 5 rows, and height 2 gives 10, capped to 6.
     */
    public static final int ROWS_PER_BLOCK  = 5;
    public static final int MAX_ROWS_PER_PAGE = 6;
    /**
     * serverTick counts scanCooldown down from this value, so the origin rescans once every 40
     * ticks.
     */
    public static final int SCAN_INTERVAL   = 40;    // ticks between storage scans
    /**
     * setStorageDir accepts only this value or 0 to 5; any other value is turned into this one.
     */
    public static final int STORAGE_AUTO    = -1;    // no fixed storage direction
    /**
     * The low six bits, one per Direction 3D data value; a set bit allows linking toward that
     * side.
     */
    public static final int LINK_ALL        = 0b00111111;

    /**
     * The icon is kept at count 1 and the count is carried separately, because scanned totals are
     * not stack sizes.
     */
    public record DisplayEntry(ItemStack icon, int count) {}

    /**
     * Slots act as a filter when storage is found and as the shown list when nothing is. Each
     * change goes through onDisplayChanged, so the origin rescans.
     */
    private final ItemStackHandler displayItems = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            onDisplayChanged();
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    /**
     * The title and item format are stored apart from their style prefixes, which are prepended
     * again in formatItemLine and getScreenTitle.
     */
    private String title = "";
    private String itemLineFormat = "";
    private String titleStyle = "";
    private String itemStyle = "";
    private int titleScale = DEFAULT_TEXT_SCALE;
    private int rowScale = DEFAULT_TEXT_SCALE;
    private boolean textShadow = true;
    private BlockPos multiblockOrigin = BlockPos.ZERO;
    private int multiblockWidth = 1;
    private int multiblockHeight = 1;
    /**
     * When true, getOriginEntity stops here at once, whatever multiblockOrigin holds.
     */
    private boolean multiblockOriginFlag = true;
    /**
     * While set, allowsLink refuses every direction regardless of linkMask.
     */
    private boolean standalone;
    private int storageDir = STORAGE_AUTO;
    private int linkMask = LINK_ALL;
    /**
     * Only the origin's value is used, through getScrollPage, nextPage and previousPage.
     */
    private int scrollPage;

    private final List<DisplayEntry> cachedEntries = new ArrayList<>();
    /**
     * Starts at 0, so the first serverTick decrements it to -1 and scans at once.
     */
    private int scanCooldown;

    public ItemDisplayBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ITEM_DISPLAY.get(), pos, state);
        // With the origin flag defaulting to true, a new block is its own origin until
        // setMultiblock changes it.
        this.multiblockOrigin = pos.immutable();
    }

    public ItemStackHandler getDisplayItems() {
        return displayItems;
    }

    /**
     * setStackInSlot fires onContentsChanged for each slot, so clearing can start a refresh per
     * cleared slot; on the client nothing is touched.
     */
    public void clearContents(Level level) {
        if (level.isClientSide()) {
            return;
        }
        for (int i = 0; i < displayItems.getSlots(); i++) {
            displayItems.setStackInSlot(i, ItemStack.EMPTY);
        }
        setChanged();
    }

    public String getTitle() {
        // Non-origin members forward to the origin, so every block of a multiblock reports the
        // same title.
        if (!isOriginEntity()) {
            return getOriginEntity().getTitle();
        }
        return DisplayTextFormat.visibleText(title);
    }

    public String getTitleStyle() {
        if (!isOriginEntity()) {
            return getOriginEntity().getTitleStyle();
        }
        return titleStyle == null ? "" : titleStyle;
    }

    public void setTitle(String value) {
        if (!isOriginEntity()) {
            getOriginEntity().setTitle(value);
            return;
        }
        applyTitle(value);
    }

    /**
     * Forwards to the origin. The title is cut to 128 chars and the format to 96 after
     * placeholders are ensured. Null styles become empty, and scales are clamped to 40..200, so
     * 250 becomes 200 and 10 becomes 40. A single syncToClients at the end sends all the changes
     * together.
     */
    public void applyConfig(String newTitle, String newItemFormat, int newTitleScale, int newRowScale,
                            boolean shadow, String newTitleStyle, String newItemStyle) {
        if (!isOriginEntity()) {
            getOriginEntity().applyConfig(newTitle, newItemFormat, newTitleScale, newRowScale, shadow, newTitleStyle, newItemStyle);
            return;
        }
        applyTitle(DisplayTextFormat.visibleText(newTitle));
        itemLineFormat = clampFormat(DisplayTextFormat.ensureItemPlaceholders(newItemFormat));
        titleStyle = newTitleStyle == null ? "" : newTitleStyle;
        itemStyle = newItemStyle == null ? "" : newItemStyle;
        titleScale = Mth.clamp(newTitleScale, MIN_TEXT_SCALE, MAX_TEXT_SCALE);
        rowScale = Mth.clamp(newRowScale, MIN_TEXT_SCALE, MAX_TEXT_SCALE);
        textShadow = shadow;
        syncToClients();
    }

    /**
     * Null becomes empty and text is cut to MAX_TITLE_LENGTH. onDisplayChanged runs only when the
     * value really differs, so re-sending the same title neither dirties nor rescans.
     */
    private void applyTitle(String value) {
        String normalized = value == null ? "" : value;
        if (normalized.length() > MAX_TITLE_LENGTH) {
            normalized = normalized.substring(0, MAX_TITLE_LENGTH);
        }
        if (!normalized.equals(title)) {
            title = normalized;
            onDisplayChanged();
        }
    }

    private static String clampFormat(String value) {
        String normalized = value == null ? "" : value;
        if (normalized.length() > MAX_FORMAT_LENGTH) {
            return normalized.substring(0, MAX_FORMAT_LENGTH);
        }
        return normalized;
    }

    public String getItemLineFormat() {
        if (!isOriginEntity()) {
            return getOriginEntity().getItemLineFormat();
        }
        return DisplayTextFormat.ensureItemPlaceholders(itemLineFormat);
    }

    public String getItemStyle() {
        if (!isOriginEntity()) {
            return getOriginEntity().getItemStyle();
        }
        return itemStyle == null ? "" : itemStyle;
    }

    /**
     * Reads the origin's field directly, so a non-origin block gets the shared value without a
     * delegating branch.
     */
    public int getTitleScale() {
        return getOriginEntity().titleScale;
    }

    public int getRowScale() {
        return getOriginEntity().rowScale;
    }

    public boolean isTextShadow() {
        return getOriginEntity().textShadow;
    }

    /**
     * The style prefix is concatenated before the format, so it applies to the whole line built
     * from the stack's hover name and count.
     */
    public Component formatItemLine(ItemStack stack, int count) {
        String template = getItemStyle() + getItemLineFormat();
        return DisplayTextFormat.formatItemTemplate(template, stack.getHoverName(), count);
    }

    public boolean isStandalone() {
        return standalone;
    }

    /**
     * Turning standalone on clears every link bit and resets to a 1x1 group with itself as origin.
     * Turning it off restores all six bits but leaves the group shape to whatever rebuilds it.
     */
    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
        this.linkMask = standalone ? 0 : LINK_ALL;
        if (standalone) {
            setMultiblock(worldPosition, 1, 1, true);
        }
        syncToClients();
    }

    public int getStorageDir() {
        return getOriginEntity().storageDir;
    }

    /**
     * Values other than -1 outside 0..5 are normalized, so 7 becomes -1. The cooldown is reset and
     * a server-side rescan runs at once, so the new direction shows without waiting for the next
     * interval.
     */
    public void setStorageDir(int dir) {
        if (!isOriginEntity()) {
            getOriginEntity().setStorageDir(dir);
            return;
        }
        if (dir != STORAGE_AUTO && (dir < 0 || dir > 5)) {
            dir = STORAGE_AUTO;
        }
        this.storageDir = dir;
        this.scanCooldown = 0;
        syncToClients();
        if (level instanceof ServerLevel serverLevel) {
            refreshStorageEntries(serverLevel);
        }
    }

    public int getLinkMask() {
        return linkMask;
    }

    /**
     * The bit index is the direction's 3D data value: UP has value 1, so the check tests 0b000010.
     */
    public boolean allowsLink(Direction dir) {
        if (standalone) {
            return false;
        }
        return (linkMask & (1 << dir.get3DDataValue())) != 0;
    }

    /**
     * Sets this block's bit and, if the neighbor is also a display, the opposite bit on it, so
     * both sides agree about the link. The multiblock is then rebuilt around this position, on the
     * server only.
     */
    public void setNeighborLink(Direction dir, boolean connect) {
        applyLinkBit(dir, connect);
        if (level != null) {
            BlockEntity neighbor = level.getBlockEntity(worldPosition.relative(dir));
            if (neighbor instanceof ItemDisplayBlockEntity other) {
                other.applyLinkBit(dir.getOpposite(), connect);
                other.syncToClients();
            }
            if (!level.isClientSide()) {
                DisplayMultiblock.rebuildAround(level, worldPosition);
            }
        }
        syncToClients();
    }

    /**
     * Connecting any side clears standalone. Clearing the last remaining bit makes the block
     * standalone and shrinks it back to a 1x1 group owned by itself.
     */
    private void applyLinkBit(Direction dir, boolean connect) {
        int bit = 1 << dir.get3DDataValue();
        if (connect) {
            linkMask |= bit;
            standalone = false;
        } else {
            linkMask &= ~bit;
            if (linkMask == 0) {
                standalone = true;
                setMultiblock(worldPosition, 1, 1, true);
            }
        }
        setChanged();
    }

    /**
     * Width and height below 1 are raised to 1. The scroll page is re-clamped because a new height
     * changes the rows per page and so the page count.
     */
    public void setMultiblock(BlockPos origin, int width, int height, boolean isOrigin) {
        this.multiblockOrigin = origin.immutable();
        this.multiblockWidth = Math.max(1, width);
        this.multiblockHeight = Math.max(1, height);
        this.multiblockOriginFlag = isOrigin;
        clampScrollPage();
    }

    public boolean isMultiblockOrigin() {
        return multiblockOriginFlag;
    }

    public boolean isOriginEntity() {
        return getOriginEntity() == this;
    }

    /**
     * Follows multiblockOrigin links for at most 8 hops. It stops at an entity with no level, one
     * flagged as origin, or one pointing at itself. A missing or non-display block at the target
     * ends the walk at the current entity. A revisited position, or running out of hops, returns
     * this.
     */
    public ItemDisplayBlockEntity getOriginEntity() {
        ItemDisplayBlockEntity current = this;
        Set<BlockPos> seen = new HashSet<>();
        for (int hop = 0; hop < 8; hop++) {
            if (current.level == null || current.multiblockOriginFlag || current.multiblockOrigin.equals(current.worldPosition)) {
                return current;
            }
            // Detects loops such as A pointing to B and B back to A; falling back to this keeps
            // callers from recursing forever.
            if (!seen.add(current.worldPosition)) {
                return this;
            }
            if (!(current.level.getBlockState(current.multiblockOrigin).getBlock() instanceof ItemDisplayBlock)) {
                return current;
            }
            BlockEntity be = current.level.getBlockEntity(current.multiblockOrigin);
            if (!(be instanceof ItemDisplayBlockEntity next) || next == current) {
                return current;
            }
            current = next;
        }
        return this;
    }

    public int getMultiblockWidth() {
        return multiblockWidth;
    }

    public int getMultiblockHeight() {
        return multiblockHeight;
    }

    public int getScrollPage() {
        return getOriginEntity().scrollPage;
    }

    public int getRowsPerPage() {
        int raw = ROWS_PER_BLOCK * getOriginEntity().multiblockHeight;
        return Math.min(raw, MAX_ROWS_PER_PAGE);
    }

    /**
     * Ceiling division: 13 entries with 6 rows gives (13 + 5) / 6 = 3 pages. An empty cache still
     * counts as one page, so page 0 stays valid.
     */
    public int getPageCount() {
        ItemDisplayBlockEntity origin = getOriginEntity();
        int rows = origin.getRowsPerPage();
        int size = origin.cachedEntries.size();
        if (size == 0) {
            return 1;
        }
        return (size + rows - 1) / rows;
    }

    public void nextPage() {
        ItemDisplayBlockEntity origin = getOriginEntity();
        int pages = Math.max(1, origin.getPageCount());
        // Wraps around: with 3 pages, page 2 advances to 0.
        origin.scrollPage = (origin.scrollPage + 1) % pages;
        origin.syncToClients();
    }

    public void previousPage() {
        ItemDisplayBlockEntity origin = getOriginEntity();
        int pages = Math.max(1, origin.getPageCount());
        // Adding the page count before the modulo keeps the result nonnegative: page 0 of 3 goes
        // to (0 - 1 + 3) % 3 = 2.
        origin.scrollPage = (origin.scrollPage - 1 + pages) % pages;
        origin.syncToClients();
    }

    private void clampScrollPage() {
        // The upper bound is kept at 0 or more so that Mth.clamp never gets an inverted range.
        this.scrollPage = Mth.clamp(this.scrollPage, 0, Math.max(0, getPageCount() - 1));
    }

    /**
     * Only the origin scans. The pre-decrement means that after a scan sets 40, the next 39 ticks
     * return early and the 40th scans.
     */
    public void serverTick(ServerLevel level) {
        if (!isOriginEntity()) {
            return;
        }
        if (--scanCooldown > 0) {
            return;
        }
        scanCooldown = SCAN_INTERVAL;
        refreshStorageEntries(level);
    }

    /**
     * Scan results are kept only when their count is positive and, if any slot holds an item, only
     * for items in the slots. An empty filter lets everything through. If nothing remains, either
     * because no inventory was found or because nothing matched, the slot contents are shown with
     * their own counts instead.
     */
    private void refreshStorageEntries(ServerLevel level) {
        List<IItemHandler> inventories = VaultInventoryHelper.getDisplayInventories(level, this);
        Set<Item> filter = collectManualFilter();
        List<DisplayEntry> next = new ArrayList<>();

        if (!inventories.isEmpty()) {
            List<WithdrawOption> options = StorageScanner.scan(level, inventories);
            for (WithdrawOption option : options) {
                Item item = BuiltInRegistries.ITEM.get(option.itemId());
                if (item != null && option.maxCount() > 0) {
                    if (filter.isEmpty() || filter.contains(item)) {
                        next.add(new DisplayEntry(new ItemStack(item), option.maxCount()));
                    }
                }
            }
        }

        if (next.isEmpty()) {
            for (int i = 0; i < displayItems.getSlots(); i++) {
                ItemStack stack = displayItems.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    next.add(new DisplayEntry(stack.copyWithCount(1), stack.getCount()));
                }
            }
        }

        // The cache is replaced and synced only on a real change, so a steady display sends no
        // packet every 40 ticks.
        if (!entriesEqual(next, cachedEntries)) {
            cachedEntries.clear();
            cachedEntries.addAll(next);
            clampScrollPage();
            syncToClients();
        }
    }

    private Set<Item> collectManualFilter() {
        Set<Item> filter = new HashSet<>();
        for (int i = 0; i < displayItems.getSlots(); i++) {
            ItemStack stack = displayItems.getStackInSlot(i);
            if (!stack.isEmpty()) {
                filter.add(stack.getItem());
            }
        }
        return filter;
    }

    /**
     * Order matters, and counts plus item and components are compared; icon stack sizes are
     * ignored.
     */
    private static boolean entriesEqual(List<DisplayEntry> a, List<DisplayEntry> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            DisplayEntry left = a.get(i);
            DisplayEntry right = b.get(i);
            if (left.count() != right.count() || !ItemStack.isSameItemSameComponents(left.icon(), right.icon())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Slices the origin's cache for the current page: with 6 rows, page 1 covers entries 6 to 11.
     * A start past the end gives an empty list. The result is a read-only view of the cache, not a
     * copy.
     */
    public List<DisplayEntry> getDisplayEntries() {
        ItemDisplayBlockEntity origin = getOriginEntity();
        int rows = origin.getRowsPerPage();
        int page = origin.getScrollPage();
        int start = page * rows;
        if (start >= origin.cachedEntries.size()) {
            return List.of();
        }
        int end = Math.min(origin.cachedEntries.size(), start + rows);
        return Collections.unmodifiableList(origin.cachedEntries.subList(start, end));
    }

    public List<DisplayEntry> getAllDisplayEntries() {
        return Collections.unmodifiableList(getOriginEntity().cachedEntries);
    }

    @Deprecated
    public List<ItemStack> getVisibleStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (DisplayEntry entry : getDisplayEntries()) {
            stacks.add(entry.icon());
        }
        return Collections.unmodifiableList(stacks);
    }

    /**
     * Forwarded to the origin, which owns the cache. On a server level the rescan syncs only if
     * the entries changed.
     */
    private void onDisplayChanged() {
        if (!isOriginEntity()) {
            getOriginEntity().onDisplayChanged();
            return;
        }
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            refreshStorageEntries(serverLevel);
        } else if (level != null && !level.isClientSide()) {
            syncToClients();
        }
    }

    public void syncToClients() {
        // Marks the entity dirty on every call, but sends an update only when a level is attached
        // and it is server side.
        setChanged();
        if (level != null && !level.isClientSide()) {
            // UPDATE_ALL both notifies neighbours and sends the update to clients. A non-origin block
            // also syncs the origin, which holds the shared state.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            if (!isOriginEntity()) {
                getOriginEntity().syncToClients();
            }
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.smartstock.item_display");
    }

    /**
     * Uses the origin's title with its style prefix; a blank title falls back to the default
     * translatable name.
     */
    public Component getScreenTitle() {
        ItemDisplayBlockEntity origin = getOriginEntity();
        String value = origin.getTitle();
        if (!value.isBlank()) {
            return DisplayTextFormat.parse(origin.getTitleStyle() + value);
        }
        return Component.translatable("gui.smartstock.item_display.default_title");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ItemDisplayMenu(containerId, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("items", displayItems.serializeNBT(registries));
        tag.putString("title", title == null ? "" : title);
        tag.putString("itemFormat", itemLineFormat == null ? "" : itemLineFormat);
        tag.putString("titleStyle", titleStyle == null ? "" : titleStyle);
        tag.putString("itemStyle", itemStyle == null ? "" : itemStyle);
        tag.putInt("titleScale", titleScale);
        tag.putInt("rowScale", rowScale);
        tag.putBoolean("textShadow", textShadow);
        tag.putInt("ox", multiblockOrigin.getX());
        tag.putInt("oy", multiblockOrigin.getY());
        tag.putInt("oz", multiblockOrigin.getZ());
        tag.putInt("mw", multiblockWidth);
        tag.putInt("mh", multiblockHeight);
        tag.putBoolean("origin", multiblockOriginFlag);
        tag.putBoolean("standalone", standalone);
        tag.putInt("storageDir", storageDir);
        tag.putInt("linkMask", linkMask);
        tag.putInt("scroll", scrollPage);
        ListTag cache = new ListTag();
        for (DisplayEntry entry : cachedEntries) {
            CompoundTag row = new CompoundTag();
            row.put("item", entry.icon().saveOptional(registries));
            row.putInt("count", entry.count());
            cache.add(row);
        }
        tag.put("cache", cache);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("items")) {
            displayItems.deserializeNBT(registries, tag.getCompound("items"));
        } else if (tag.contains("legacyItems", Tag.TAG_LIST)) {
            displayItems.setSize(SLOT_COUNT);
            ListTag legacy = tag.getList("legacyItems", Tag.TAG_STRING);
            for (int i = 0; i < Math.min(legacy.size(), SLOT_COUNT); i++) {
                ResourceLocation id = ResourceLocation.parse(legacy.getString(i));
                int slot = i;
                BuiltInRegistries.ITEM.getOptional(id).ifPresent(item ->
                        displayItems.setStackInSlot(slot, new ItemStack(item)));
            }
        }
        title = tag.contains("title") ? tag.getString("title") : "";
        itemLineFormat = tag.contains("itemFormat") ? tag.getString("itemFormat") : "";
        // Missing style keys are extracted from the raw title and format, so this must run before
        // they are rewritten just below.
        titleStyle = tag.contains("titleStyle") ? tag.getString("titleStyle") : DisplayTextFormat.extractStyle(title);
        itemStyle = tag.contains("itemStyle") ? tag.getString("itemStyle") : DisplayTextFormat.extractStyle(itemLineFormat);
        title = DisplayTextFormat.visibleText(title);
        itemLineFormat = DisplayTextFormat.ensureItemPlaceholders(itemLineFormat);
        titleScale = tag.contains("titleScale")
                ? Mth.clamp(tag.getInt("titleScale"), MIN_TEXT_SCALE, MAX_TEXT_SCALE) : DEFAULT_TEXT_SCALE;
        rowScale = tag.contains("rowScale")
                ? Mth.clamp(tag.getInt("rowScale"), MIN_TEXT_SCALE, MAX_TEXT_SCALE) : DEFAULT_TEXT_SCALE;
        // Missing textShadow and origin keys default to true, so an entity saved without them is a
        // shadowed self-origin.
        textShadow = !tag.contains("textShadow") || tag.getBoolean("textShadow");
        multiblockOrigin = new BlockPos(tag.getInt("ox"), tag.getInt("oy"), tag.getInt("oz"));
        multiblockWidth = Math.max(1, tag.getInt("mw"));
        multiblockHeight = Math.max(1, tag.getInt("mh"));
        multiblockOriginFlag = !tag.contains("origin") || tag.getBoolean("origin");
        standalone = tag.getBoolean("standalone");
        storageDir = tag.contains("storageDir") ? tag.getInt("storageDir") : STORAGE_AUTO;
        if (tag.contains("linkMask")) {
            linkMask = tag.getInt("linkMask");
        } else {
            // Without a stored mask, standalone blocks get no links and others get all six.
            linkMask = standalone ? 0 : LINK_ALL;
        }
        scrollPage = tag.getInt("scroll");
        cachedEntries.clear();
        if (tag.contains("cache", Tag.TAG_LIST)) {
            ListTag cache = tag.getList("cache", Tag.TAG_COMPOUND);
            for (int i = 0; i < cache.size(); i++) {
                CompoundTag row = cache.getCompound(i);
                // Empty icons are skipped and kept icons are reduced to count 1, the same as
                // entries built by a scan.
                ItemStack icon = ItemStack.parseOptional(registries, row.getCompound("item"));
                if (!icon.isEmpty()) {
                    cachedEntries.add(new DisplayEntry(icon.copyWithCount(1), row.getInt("count")));
                }
            }
        }
        // Reset so the origin rescans on its first tick after loading and replaces the saved cache
        // with live counts.
        scanCooldown = 0;
        clampScrollPage();
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet takes its data from getUpdateTag, which is the full save, so clients get
        // settings, links and cached entries for rendering.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
