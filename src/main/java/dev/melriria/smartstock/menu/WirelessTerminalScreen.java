/*
 * Client screen for a wireless terminal that shows one of three scrollable lists: recipes to
 * craft, items to withdraw and items to deposit. A search box filters the list, and each row has
 * minus, amount, plus and action controls. The action sends an order payload to the server. The
 * active tab, search text, scroll offset and three per-tab amount maps persist on the screen.
 * Every change of tab, filter, scroll, amount or menu data calls rebuildButtons, which throws away
 * the row widgets and recreates them for the visible slice. Row backgrounds are painted in
 * renderBg beneath those widgets, and the row found under the cursor there drives the icon tooltip
 * drawn later in render.
 */
package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.craft.CraftOption;
import dev.melriria.smartstock.craft.WithdrawOption;
import dev.melriria.smartstock.network.ModNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class WirelessTerminalScreen extends AbstractContainerScreen<WirelessTerminalMenu> {
    /**
     * Panel size copied into imageWidth/imageHeight in the constructor; the base screen centres
     * the panel from these, producing leftPos and topPos, which every other coordinate here is
     * offset from.
     */
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 238;
    /**
     * Seven rows of 22 pixels give a list 154 pixels tall, running from topPos + 52 down to topPos
     * + 206.
     */
    private static final int ROW_H = 22;
    private static final int VISIBLE_ROWS = 7;
    /**
     * The list box spans x 8 to 268 inside the panel, which is exactly where the action column
     * ends (234 + 34).
     */
    private static final int LIST_X = 8;
    private static final int LIST_Y = 52;
    private static final int LIST_W = 260;

    /**
     * Column x offsets are relative to leftPos. Amount box 186..208, plus button 210..226 and
     * action button 234..268 leave small gaps, and the scroll buttons at 276..292 sit outside the
     * list but inside the 300-pixel panel.
     */
    private static final int COL_ICON = 12;
    private static final int COL_NAME = 34;
    private static final int NAME_MAX_W = 94;
    private static final int COL_MAX = 132;
    private static final int COL_MINUS = 168;
    private static final int COL_COUNT = 186;
    private static final int COL_COUNT_W = 22;
    private static final int COL_PLUS = 210;
    private static final int COL_ACTION = 234;
    private static final int ACTION_W = 34;
    private static final int BTN_W = 16;
    private static final int BTN_H = 16;
    private static final int COL_SCROLL = 276;

    /**
     * Colours are ARGB. The 0xF0 alpha on the two background colours is slightly translucent; the
     * rest are opaque.
     */
    private static final int COL_BG = 0xF010141A;
    private static final int COL_PANEL = 0xF0161C24;
    private static final int COL_BORDER = 0xFF3A8A94;
    private static final int COL_BORDER_DIM = 0xFF2A4A52;
    private static final int COL_HEADER = 0xFF0C1218;
    private static final int COL_ROW_A = 0xFF1A222C;
    private static final int COL_ROW_B = 0xFF151B24;
    private static final int COL_ROW_HOVER = 0xFF243840;
    private static final int COL_ACCENT = 0xFF3CD0DA;
    private static final int COL_TEXT = 0xFFE8F4F6;
    private static final int COL_MUTED = 0xFF8AA0A8;

    /**
     * The tab picks which menu list is shown, which amount map is used and which order payload the
     * action button sends.
     */
    private enum Tab { CRAFT, WITHDRAW, DEPOSIT }

    /**
     * Minus, plus and action buttons of every visible row, plus the scroll buttons when shown;
     * kept so the next rebuild can remove them from the screen.
     */
    private final List<Button> rowButtons = new ArrayList<>();
    /**
     * One amount box per visible row, in row order, so element i belongs to filtered index
     * scrollOffset + i; the sync methods depend on this alignment.
     */
    private final List<AmountEditBox> rowCountBoxes = new ArrayList<>();
    /**
     * Chosen amounts keyed by recipe id for crafting and item id for withdraw and deposit, so a
     * value survives row rebuilds, scrolling and filtering until the option disappears from the
     * menu.
     */
    private final Map<ResourceLocation, Integer> craftCounts = new HashMap<>();
    private final Map<ResourceLocation, Integer> withdrawCounts = new HashMap<>();
    private final Map<ResourceLocation, Integer> depositCounts = new HashMap<>();

    private EditBox searchBox;
    private Button craftTabButton;
    private Button withdrawTabButton;
    private Button depositTabButton;
    private Button upgradeButton;
    /**
     * Kept outside the edit box because init runs again on resize and creates a new box, which is
     * seeded from this value.
     */
    private String searchQuery = "";
    private Tab activeTab = Tab.CRAFT;
    /**
     * Index in the filtered list of the option shown in the top row; rebuildButtons clamps it to
     * 0..(filtered count - 7).
     */
    private int scrollOffset = 0;
    /**
     * List sizes are never -1, so these sentinels make the first containerTick see a change and
     * rebuild.
     */
    private int lastOptionCount = -1;
    private int lastRevision = -1;
    private int lastWithdrawCount = -1;
    private int lastWithdrawRevision = -1;
    private int lastDepositCount = -1;
    private int lastDepositRevision = -1;
    /**
     * Visible row (0..6) under the cursor in the current frame, or -1; written in renderBg and
     * read by renderRowTooltip later in the same frame.
     */
    private int hoveredRow = -1;

    public WirelessTerminalScreen(WirelessTerminalMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        this.titleLabelX = 10;
        this.titleLabelY = 7;
        // Moves the inventory label far outside the panel area.
        this.inventoryLabelY = 10000;
    }

    @Override
    protected void init() {
        // The base init computes leftPos and topPos, which all widget bounds below need.
        super.init();
        // Tab buttons are 46 wide at x 8, 56 and 104, leaving 2-pixel gaps. The upgrades button
        // starts at 154 and is 72 wide.
        craftTabButton = Button.builder(Component.translatable("gui.smartstock.stock_terminal.tab_craft"), b -> switchTab(Tab.CRAFT))
                .bounds(leftPos + 8, topPos + 18, 46, 16).build();
        withdrawTabButton = Button.builder(Component.translatable("gui.smartstock.stock_terminal.tab_withdraw"), b -> switchTab(Tab.WITHDRAW))
                .bounds(leftPos + 56, topPos + 18, 46, 16).build();
        depositTabButton = Button.builder(Component.translatable("gui.smartstock.stock_terminal.tab_deposit"), b -> switchTab(Tab.DEPOSIT))
                .bounds(leftPos + 104, topPos + 18, 46, 16).build();
        // Only asks the server to open the upgrades view, identifying the terminal by its block
        // position; nothing changes on this screen.
        upgradeButton = Button.builder(Component.translatable("gui.smartstock.wireless_terminal.upgrades"), b ->
                PacketDistributor.sendToServer(new ModNetworking.OpenWirelessUpgradesPayload(menu.getTerminal().getBlockPos())))
                .bounds(leftPos + 154, topPos + 18, 72, 16).build();
        addRenderableWidget(craftTabButton);
        addRenderableWidget(withdrawTabButton);
        addRenderableWidget(depositTabButton);
        addRenderableWidget(upgradeButton);

        // Same width as the list and inset by 2 pixels, inside the frame renderBg draws at 9..271.
        searchBox = new EditBox(font, leftPos + 10, topPos + 36, LIST_W, 16,
                Component.translatable("gui.smartstock.stock_terminal.search"));
        searchBox.setBordered(true);
        searchBox.setMaxLength(64);
        // Set before the responder is attached, so restoring the text on re-init does not reset
        // the scroll offset.
        searchBox.setValue(searchQuery);
        searchBox.setHint(Component.translatable("gui.smartstock.stock_terminal.search_hint"));
        // Each edit changes the filtered list, so the old offset no longer points at the same
        // options; scrolling restarts at the top and rows are recreated.
        searchBox.setResponder(value -> {
            searchQuery = value == null ? "" : value;
            scrollOffset = 0;
            rebuildButtons();
        });
        addRenderableWidget(searchBox);
        // Called once here before the first rebuild, and again every tick in containerTick.
        ModNetworking.tryConsumePending(menu);
        // Creates the row widgets at the current leftPos/topPos; this runs on every init,
        // including after a resize.
        rebuildButtons();
    }

    /**
     * Re-selecting the current tab keeps its scroll position. Switching resets it, because the
     * offset indexes the previous tab's list.
     */
    private void switchTab(Tab tab) {
        if (activeTab == tab) {
            return;
        }
        activeTab = tab;
        scrollOffset = 0;
        rebuildButtons();
    }

    /**
     * A blank or whitespace-only query returns the menu's own list. Otherwise it matches
     * case-insensitively on label or result id. Example: query " Iron" becomes "iron" and matches
     * an option whose id is minecraft:iron_ingot even if its label differs.
     */
    private List<CraftOption> filteredCraftOptions() {
        List<CraftOption> all = menu.getOptions();
        if (searchQuery.isBlank()) {
            return all;
        }
        // Lowercased with Locale.ROOT so matching does not depend on the player's locale; trimmed
        // so surrounding spaces don't block matches.
        String query = searchQuery.toLowerCase(Locale.ROOT).trim();
        List<CraftOption> filtered = new ArrayList<>();
        for (CraftOption option : all) {
            String label = option.label().toLowerCase(Locale.ROOT);
            String id = option.resultItemId().toString().toLowerCase(Locale.ROOT);
            if (label.contains(query) || id.contains(query)) {
                filtered.add(option);
            }
        }
        return filtered;
    }

    /**
     * Same filter as the craft tab, but matched on the withdrawable item's id. A new list is built
     * on every call, and the render path calls this each frame.
     */
    private List<WithdrawOption> filteredWithdrawOptions() {
        List<WithdrawOption> all = menu.getWithdrawOptions();
        if (searchQuery.isBlank()) {
            return all;
        }
        String query = searchQuery.toLowerCase(Locale.ROOT).trim();
        List<WithdrawOption> filtered = new ArrayList<>();
        for (WithdrawOption option : all) {
            String label = option.label().toLowerCase(Locale.ROOT);
            String id = option.itemId().toString().toLowerCase(Locale.ROOT);
            if (label.contains(query) || id.contains(query)) {
                filtered.add(option);
            }
        }
        return filtered;
    }

    /**
     * Deposit entries reuse the WithdrawOption type and are filtered the same way, by label or
     * item id.
     */
    private List<WithdrawOption> filteredDepositOptions() {
        List<WithdrawOption> all = menu.getDepositOptions();
        if (searchQuery.isBlank()) {
            return all;
        }
        String query = searchQuery.toLowerCase(Locale.ROOT).trim();
        List<WithdrawOption> filtered = new ArrayList<>();
        for (WithdrawOption option : all) {
            String label = option.label().toLowerCase(Locale.ROOT);
            String id = option.itemId().toString().toLowerCase(Locale.ROOT);
            if (label.contains(query) || id.contains(query)) {
                filtered.add(option);
            }
        }
        return filtered;
    }

    /**
     * Size of the active tab's filtered list; it sets the scroll limit and whether scroll buttons
     * appear.
     */
    private int filteredOptionCount() {
        return switch (activeTab) {
            case CRAFT -> filteredCraftOptions().size();
            case WITHDRAW -> filteredWithdrawOptions().size();
            case DEPOSIT -> filteredDepositOptions().size();
        };
    }

    /**
     * Drops every row widget, clamps the offset, then recreates controls for the visible slice.
     * Example: 10 matches allow offsets 0..3; if a new filter leaves 5 matches, maxScroll is 0 and
     * an offset of 3 becomes 0.
     */
    private void rebuildButtons() {
        for (Button button : rowButtons) {
            removeWidget(button);
        }
        rowButtons.clear();
        for (AmountEditBox box : rowCountBoxes) {
            removeWidget(box);
        }
        rowCountBoxes.clear();

        int maxScroll = Math.max(0, filteredOptionCount() - VISIBLE_ROWS);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);

        if (activeTab == Tab.CRAFT) {
            rebuildCraftButtons(filteredCraftOptions(), maxScroll);
        } else if (activeTab == Tab.WITHDRAW) {
            rebuildWithdrawButtons(filteredWithdrawOptions(), maxScroll);
        } else {
            rebuildDepositButtons(filteredDepositOptions(), maxScroll);
        }
    }

    /**
     * Counts are pruned against the full menu list, not the filtered one, so amounts for options
     * hidden by the search are kept. Each row's lambdas capture its option, so its buttons act on
     * that option only.
     */
    private void rebuildCraftButtons(List<CraftOption> options, int maxScroll) {
        pruneCraftCounts(menu.getOptions());
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            CraftOption option = options.get(index);
            // The 3-pixel offset centres the 16-pixel controls in the 22-pixel row: 3 pixels
            // above, 3 below.
            int y = topPos + LIST_Y + row * ROW_H + 3;
            // Typed amounts go straight into the map without a rebuild, so typing does not
            // recreate the box being edited.
            addRowButtons(y, option.maxCount(), getCraftCount(option),
                    count -> craftCounts.put(option.recipeId(), count),
                    () -> adjustCraftCount(option, -1),
                    () -> adjustCraftCount(option, 1),
                    () -> orderCraft(option),
                    Component.translatable("gui.smartstock.stock_terminal.craft"));
        }
        // Scroll buttons are added after the rows so they land in rowButtons and are removed on
        // the next rebuild.
        addScrollButtons(maxScroll);
    }

    /**
     * Same row layout as crafting, with amounts keyed by item id and the withdraw order on the
     * action button.
     */
    private void rebuildWithdrawButtons(List<WithdrawOption> options, int maxScroll) {
        pruneWithdrawCounts(menu.getWithdrawOptions());
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            WithdrawOption option = options.get(index);
            int y = topPos + LIST_Y + row * ROW_H + 3;
            addRowButtons(y, option.maxCount(), getWithdrawCount(option),
                    count -> withdrawCounts.put(option.itemId(), count),
                    () -> adjustWithdrawCount(option, -1),
                    () -> adjustWithdrawCount(option, 1),
                    () -> orderWithdraw(option),
                    Component.translatable("gui.smartstock.stock_terminal.withdraw"));
        }
        addScrollButtons(maxScroll);
    }

    /**
     * Same row layout as crafting, with amounts kept in the deposit map and the deposit order on
     * the action button.
     */
    private void rebuildDepositButtons(List<WithdrawOption> options, int maxScroll) {
        pruneDepositCounts(menu.getDepositOptions());
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            WithdrawOption option = options.get(index);
            int y = topPos + LIST_Y + row * ROW_H + 3;
            addRowButtons(y, option.maxCount(), getDepositCount(option),
                    count -> depositCounts.put(option.itemId(), count),
                    () -> adjustDepositCount(option, -1),
                    () -> adjustDepositCount(option, 1),
                    () -> orderDeposit(option),
                    Component.translatable("gui.smartstock.stock_terminal.deposit"));
        }
        addScrollButtons(maxScroll);
    }
    /**
     * Creates one row's four controls. Only the amount box enters rowCountBoxes, which keeps that
     * list one-per-row in top-to-bottom order for the sync methods.
     */
    private void addRowButtons(int y, int maxCount, int currentCount,
            IntConsumer onCountChanged, Runnable minus, Runnable plus, Runnable action, Component actionLabel) {
        Button minusBtn = Button.builder(Component.literal("-"), b -> minus.run())
                .bounds(leftPos + COL_MINUS, y, BTN_W, BTN_H).build();
        AmountEditBox countBox = new AmountEditBox(font, leftPos + COL_COUNT, y, COL_COUNT_W, BTN_H);
        countBox.configure(currentCount, maxCount, onCountChanged);
        Button plusBtn = Button.builder(Component.literal("+"), b -> plus.run())
                .bounds(leftPos + COL_PLUS, y, BTN_W, BTN_H).build();
        Button actionBtn = Button.builder(actionLabel, b -> action.run())
                .bounds(leftPos + COL_ACTION, y, ACTION_W, BTN_H).build();
        addRenderableWidget(minusBtn);
        addRenderableWidget(countBox);
        addRenderableWidget(plusBtn);
        addRenderableWidget(actionBtn);
        rowButtons.add(minusBtn);
        rowButtons.add(plusBtn);
        rowButtons.add(actionBtn);
        rowCountBoxes.add(countBox);
    }

    /**
     * Shown only when matches exceed seven rows. The up button sits at the list top (y 52) and the
     * down button at 52 + 154 - 16 = 190. maxScroll is captured at build time, which holds because
     * any change rebuilds these buttons.
     */
    private void addScrollButtons(int maxScroll) {
        if (filteredOptionCount() > VISIBLE_ROWS) {
            int scrollTop = topPos + LIST_Y;
            int scrollBottom = topPos + LIST_Y + VISIBLE_ROWS * ROW_H - BTN_H;
            Button up = Button.builder(Component.literal("^"), b -> {
                // Clamped at 0, so pressing up on the first row has no effect apart from the
                // rebuild.
                scrollOffset = Math.max(0, scrollOffset - 1);
                rebuildButtons();
            }).bounds(leftPos + COL_SCROLL, scrollTop, BTN_W, BTN_H).build();
            Button down = Button.builder(Component.literal("v"), b -> {
                scrollOffset = Math.min(maxScroll, scrollOffset + 1);
                rebuildButtons();
            }).bounds(leftPos + COL_SCROLL, scrollBottom, BTN_W, BTN_H).build();
            addRenderableWidget(up);
            addRenderableWidget(down);
            rowButtons.add(up);
            rowButtons.add(down);
        }
    }

    /**
     * First removes stored amounts whose recipe is no longer offered, then sets every offered
     * recipe to its stored amount, or 1, clamped to the current max. Example: a stored 8 becomes 4
     * when maxCount drops to 4.
     */
    private void pruneCraftCounts(List<CraftOption> options) {
        craftCounts.keySet().removeIf(recipeId -> options.stream().noneMatch(option -> option.recipeId().equals(recipeId)));
        for (CraftOption option : options) {
            craftCounts.compute(option.recipeId(), (id, count) ->
                    clampCount(option.maxCount(), count == null ? 1 : count));
        }
    }

    /**
     * Same pruning for withdraw amounts keyed by item id; the noneMatch check scans the option
     * list once per stored entry.
     */
    private void pruneWithdrawCounts(List<WithdrawOption> options) {
        withdrawCounts.keySet().removeIf(itemId -> options.stream().noneMatch(option -> option.itemId().equals(itemId)));
        for (WithdrawOption option : options) {
            withdrawCounts.compute(option.itemId(), (id, count) ->
                    clampCount(option.maxCount(), count == null ? 1 : count));
        }
    }

    /**
     * Same pruning for deposit amounts keyed by item id.
     */
    private void pruneDepositCounts(List<WithdrawOption> options) {
        depositCounts.keySet().removeIf(itemId -> options.stream().noneMatch(option -> option.itemId().equals(itemId)));
        for (WithdrawOption option : options) {
            depositCounts.compute(option.itemId(), (id, count) ->
                    clampCount(option.maxCount(), count == null ? 1 : count));
        }
    }

    /**
     * Falls back to 1 for options never set and clamps again, so a stale map value never exceeds
     * the current max.
     */
    private int getCraftCount(CraftOption option) {
        return clampCount(option.maxCount(), craftCounts.getOrDefault(option.recipeId(), 1));
    }

    private int getWithdrawCount(WithdrawOption option) {
        return clampCount(option.maxCount(), withdrawCounts.getOrDefault(option.itemId(), 1));
    }

    private int getDepositCount(WithdrawOption option) {
        return clampCount(option.maxCount(), depositCounts.getOrDefault(option.itemId(), 1));
    }

    /**
     * Starts from the clamped stored amount, so minus at 1 stays 1 and plus at the max stays at
     * the max; the rebuild refreshes the amount box text.
     */
    private void adjustCraftCount(CraftOption option, int delta) {
        craftCounts.put(option.recipeId(), clampCount(option.maxCount(), getCraftCount(option) + delta));
        rebuildButtons();
    }

    private void adjustWithdrawCount(WithdrawOption option, int delta) {
        withdrawCounts.put(option.itemId(), clampCount(option.maxCount(), getWithdrawCount(option) + delta));
        rebuildButtons();
    }

    private void adjustDepositCount(WithdrawOption option, int delta) {
        depositCounts.put(option.itemId(), clampCount(option.maxCount(), getDepositCount(option) + delta));
        rebuildButtons();
    }

    /**
     * Result is always in 1..max(1, max). Examples: max 64 with count 70 gives 64; count 0 gives
     * 1; max 0 gives 1, so an order never asks for zero.
     */
    private int clampCount(int max, int count) {
        return Math.max(1, Math.min(count, Math.max(1, max)));
    }

    /**
     * Visible amount boxes are copied into the map first, so the payload carries what is on
     * screen, clamped by getCraftCount.
     */
    private void orderCraft(CraftOption option) {
        syncVisibleCraftCounts();
        PacketDistributor.sendToServer(new ModNetworking.OrderCraftPayload(option.sourcePos(), option.recipeId(), getCraftCount(option)));
    }

    /**
     * The amount comes from the row's box when that row is visible, otherwise from the stored map
     * value.
     */
    private void orderWithdraw(WithdrawOption option) {
        int count = resolveWithdrawCount(option);
        PacketDistributor.sendToServer(new ModNetworking.OrderWithdrawPayload(option.sourcePos(), option.itemId(), count));
    }

    /**
     * Row i shows filtered index scrollOffset + i. The matching row's box value is stored and
     * returned as the box reports it, without passing through clampCount. If no visible row
     * matches, the visible boxes are synced and the clamped stored value is used.
     */
    private int resolveWithdrawCount(WithdrawOption option) {
        // Prefer the amount typed into the matching visible row.
        List<WithdrawOption> options = filteredWithdrawOptions();
        for (int row = 0; row < rowCountBoxes.size(); row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            if (options.get(index).itemId().equals(option.itemId())) {
                int amount = rowCountBoxes.get(row).getAmount();
                withdrawCounts.put(option.itemId(), amount);
                return amount;
            }
        }
        syncVisibleWithdrawCounts();
        return getWithdrawCount(option);
    }

    /**
     * Copies each visible box's amount into the map for the option at the same position. This is
     * only correct while filter and scroll are unchanged since the last rebuild, which the
     * responder and scroll handlers guarantee by always rebuilding.
     */
    private void syncVisibleCraftCounts() {
        List<CraftOption> options = filteredCraftOptions();
        for (int row = 0; row < rowCountBoxes.size(); row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            CraftOption option = options.get(index);
            craftCounts.put(option.recipeId(), rowCountBoxes.get(row).getAmount());
        }
    }

    /**
     * Same copy for the withdraw map, keyed by item id.
     */
    private void syncVisibleWithdrawCounts() {
        List<WithdrawOption> options = filteredWithdrawOptions();
        for (int row = 0; row < rowCountBoxes.size(); row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            WithdrawOption option = options.get(index);
            withdrawCounts.put(option.itemId(), rowCountBoxes.get(row).getAmount());
        }
    }

    /**
     * Same copy for the deposit map, keyed by item id.
     */
    private void syncVisibleDepositCounts() {
        List<WithdrawOption> options = filteredDepositOptions();
        for (int row = 0; row < rowCountBoxes.size(); row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            WithdrawOption option = options.get(index);
            depositCounts.put(option.itemId(), rowCountBoxes.get(row).getAmount());
        }
    }

    /**
     * Syncs typed amounts first so the deposit sends the on-screen value, clamped by
     * getDepositCount.
     */
    private void orderDeposit(WithdrawOption option) {
        syncVisibleDepositCounts();
        PacketDistributor.sendToServer(new ModNetworking.OrderDepositPayload(option.sourcePos(), option.itemId(), getDepositCount(option)));
    }

    /**
     * Later fills paint over earlier ones, so the order matters. First a 1-pixel border frame,
     * then the background, the header band with its divider at y 18, the framed search area, the
     * framed list and the footer band.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos - 1, topPos - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, COL_BORDER);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, COL_BG);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + 18, COL_HEADER);
        graphics.fill(leftPos + 1, topPos + 18, leftPos + imageWidth - 1, topPos + 19, COL_BORDER_DIM);
        // A 1-pixel frame around the search box area, 10..270 by 36..52.
        graphics.fill(leftPos + 9, topPos + 35, leftPos + 10 + LIST_W + 1, topPos + 53, COL_BORDER_DIM);
        graphics.fill(leftPos + 10, topPos + 36, leftPos + 10 + LIST_W, topPos + 52, COL_PANEL);

        // Equals topPos + 206, the bottom of the seventh row.
        int listBottom = topPos + LIST_Y + VISIBLE_ROWS * ROW_H;
        graphics.fill(leftPos + LIST_X - 1, topPos + LIST_Y - 1, leftPos + LIST_X + LIST_W + 1, listBottom + 1, COL_BORDER_DIM);
        graphics.fill(leftPos + LIST_X, topPos + LIST_Y, leftPos + LIST_X + LIST_W, listBottom, COL_PANEL);

        // Footer band over the last 17 pixels, with a one-pixel divider above it; renderFooter
        // writes its text at imageHeight - 13, inside this band.
        graphics.fill(leftPos + 1, topPos + imageHeight - 18, leftPos + imageWidth - 1, topPos + imageHeight - 1, COL_HEADER);
        graphics.fill(leftPos + 1, topPos + imageHeight - 19, leftPos + imageWidth - 1, topPos + imageHeight - 18, COL_BORDER_DIM);

        // The rows are drawn with the background, so the row controls (widgets) are drawn over
        // them. Reset every frame. The row renderers set it only for the row under the cursor.
        hoveredRow = -1;
        if (activeTab == Tab.CRAFT) {
            renderCraftRows(graphics, mouseX, mouseY);
        } else if (activeTab == Tab.WITHDRAW) {
            renderWithdrawRows(graphics, mouseX, mouseY);
        } else {
            renderDepositRows(graphics, mouseX, mouseY);
        }
    }

    /**
     * The base render draws the background (including rows), widgets and labels. Footer and
     * tooltip come after so they sit on top, and the tooltip can use the hoveredRow set during
     * this frame's renderBg.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderFooter(graphics);
        renderRowTooltip(graphics, mouseX, mouseY);
    }

    /**
     * An empty list shows one message when the menu has no options and another when only the
     * search excludes them. The loop mirrors rebuildCraftButtons, so painted rows line up with
     * that row's controls.
     */
    private void renderCraftRows(GuiGraphics graphics, int mouseX, int mouseY) {
        List<CraftOption> options = filteredCraftOptions();
        if (options.isEmpty()) {
            drawEmpty(graphics, searchQuery.isBlank()
                    ? Component.translatable("gui.smartstock.stock_terminal.empty")
                    : Component.translatable("gui.smartstock.stock_terminal.no_results"));
            return;
        }
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            CraftOption option = options.get(index);
            int craftCount = getCraftCount(option);
            // The last hovered row wins, but rows don't overlap, so at most one reports hover.
            if (renderCraftRow(graphics, mouseX, mouseY, row, option, craftCount)) {
                hoveredRow = row;
            }
        }
    }

    /**
     * Same as the craft rows, with the withdraw-specific empty message and a generic row showing
     * the item's max.
     */
    private void renderWithdrawRows(GuiGraphics graphics, int mouseX, int mouseY) {
        List<WithdrawOption> options = filteredWithdrawOptions();
        if (options.isEmpty()) {
            drawEmpty(graphics, searchQuery.isBlank()
                    ? Component.translatable("gui.smartstock.stock_terminal.empty_withdraw")
                    : Component.translatable("gui.smartstock.stock_terminal.no_results"));
            return;
        }
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            WithdrawOption option = options.get(index);
            if (renderRow(graphics, mouseX, mouseY, row, option.displayStack(), option.label(), option.maxCount(), getWithdrawCount(option))) {
                hoveredRow = row;
            }
        }
    }

    /**
     * Same as the withdraw rows, using the deposit list, map and empty message.
     */
    private void renderDepositRows(GuiGraphics graphics, int mouseX, int mouseY) {
        List<WithdrawOption> options = filteredDepositOptions();
        if (options.isEmpty()) {
            drawEmpty(graphics, searchQuery.isBlank()
                    ? Component.translatable("gui.smartstock.stock_terminal.empty_deposit")
                    : Component.translatable("gui.smartstock.stock_terminal.no_results"));
            return;
        }
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) {
                break;
            }
            WithdrawOption option = options.get(index);
            if (renderRow(graphics, mouseX, mouseY, row, option.displayStack(), option.label(), option.maxCount(), getDepositCount(option))) {
                hoveredRow = row;
            }
        }
    }

    /**
     * Hover uses half-open bounds over the whole 260x22 row. The fill stops one pixel short of the
     * row height, leaving a dark line between rows. Shading alternates by visible row, not option
     * index, so stripes stay put while scrolling.
     */
    private boolean renderCraftRow(GuiGraphics graphics, int mouseX, int mouseY, int row, CraftOption option, int craftCount) {
        int x = leftPos + LIST_X;
        int y = topPos + LIST_Y + row * ROW_H;
        boolean hovered = mouseX >= x && mouseX < x + LIST_W && mouseY >= y && mouseY < y + ROW_H;
        int rowColor = hovered ? COL_ROW_HOVER : (row % 2 == 0 ? COL_ROW_A : COL_ROW_B);
        graphics.fill(x, y, x + LIST_W, y + ROW_H - 1, rowColor);
        if (hovered) {
            graphics.fill(x, y, x + 2, y + ROW_H - 1, COL_ACCENT);
        }
        ItemStack stack = option.displayStack();
        graphics.renderItem(stack, leftPos + COL_ICON, y + 3);
        graphics.renderItemDecorations(font, stack, leftPos + COL_ICON, y + 3);
        String label = option.label();
        // The cut is 6 pixels short of NAME_MAX_W (94) so the appended "..." still roughly fits
        // before the next column.
        if (font.width(label) > NAME_MAX_W) {
            label = font.plainSubstrByWidth(label, NAME_MAX_W - 6) + "...";
        }
        graphics.drawString(font, label, leftPos + COL_NAME, y + 7, COL_TEXT, false);
        // Shows amount times per-craft yield, with yield at least 1. Example: 3 crafts of a recipe
        // yielding 4 reads "3×4".
        int yield = Math.max(1, option.resultPerCraft());
        graphics.drawString(font, craftCount + "\u00D7" + yield, leftPos + COL_MAX, y + 7, COL_MUTED, false);
        return hovered;
    }

    /**
     * Same row drawing as the craft row, except the right column shows the option's maximum
     * instead of amount and yield.
     */
    private boolean renderRow(GuiGraphics graphics, int mouseX, int mouseY, int row, ItemStack stack, String name, int max, int count) {
        int x = leftPos + LIST_X;
        int y = topPos + LIST_Y + row * ROW_H;
        boolean hovered = mouseX >= x && mouseX < x + LIST_W && mouseY >= y && mouseY < y + ROW_H;
        int rowColor = hovered ? COL_ROW_HOVER : (row % 2 == 0 ? COL_ROW_A : COL_ROW_B);
        graphics.fill(x, y, x + LIST_W, y + ROW_H - 1, rowColor);
        if (hovered) {
            graphics.fill(x, y, x + 2, y + ROW_H - 1, COL_ACCENT);
        }
        graphics.renderItem(stack, leftPos + COL_ICON, y + 3);
        graphics.renderItemDecorations(font, stack, leftPos + COL_ICON, y + 3);
        String label = name;
        if (font.width(label) > NAME_MAX_W) {
            label = font.plainSubstrByWidth(label, NAME_MAX_W - 6) + "...";
        }
        graphics.drawString(font, label, leftPos + COL_NAME, y + 7, COL_TEXT, false);
        // Example: an option whose max is 64 shows "/64".
        graphics.drawString(font, "/" + max, leftPos + COL_MAX, y + 7, COL_MUTED, false);
        return hovered;
    }
    private void drawEmpty(GuiGraphics graphics, Component message) {
        // Centred horizontally; y 118 falls inside the list area (52..206).
        graphics.drawCenteredString(font, message, leftPos + imageWidth / 2, topPos + 118, COL_MUTED);
    }

    /**
     * Shows matches over total for the active tab, e.g. "3 / 12" when a search keeps 3 of 12
     * options. Link count and link range follow at x 120 and 190 on the same line.
     */
    private void renderFooter(GuiGraphics graphics) {
        if (activeTab == Tab.CRAFT) {
            List<CraftOption> options = filteredCraftOptions();
            String status = options.size() + " / " + menu.getOptions().size();
            graphics.drawString(font, Component.translatable("gui.smartstock.stock_terminal.results", status),
                    leftPos + 10, topPos + imageHeight - 13, COL_MUTED, false);
        } else if (activeTab == Tab.WITHDRAW) {
            List<WithdrawOption> options = filteredWithdrawOptions();
            String status = options.size() + " / " + menu.getWithdrawOptions().size();
            graphics.drawString(font, Component.translatable("gui.smartstock.stock_terminal.withdraw_results", status),
                    leftPos + 10, topPos + imageHeight - 13, COL_MUTED, false);
        } else {
            List<WithdrawOption> options = filteredDepositOptions();
            String status = options.size() + " / " + menu.getDepositOptions().size();
            graphics.drawString(font, Component.translatable("gui.smartstock.stock_terminal.deposit_results", status),
                    leftPos + 10, topPos + imageHeight - 13, COL_MUTED, false);
        }
        graphics.drawString(font, Component.translatable("gui.smartstock.wireless_terminal.links", menu.getTerminal().getLinkedTerminals().size()),
                leftPos + 120, topPos + imageHeight - 13, COL_MUTED, false);
        graphics.drawString(font, Component.translatable("gui.smartstock.wireless_upgrades.range", menu.getTerminal().getLinkRange()),
                leftPos + 190, topPos + imageHeight - 13, COL_MUTED, false);
    }

    /**
     * Shown only when the cursor is over the 16x16 icon of the hovered row. The index is checked
     * again because the filtered list is re-read here and may be shorter than when rows were
     * painted.
     */
    private void renderRowTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredRow < 0) {
            return;
        }
        int index = scrollOffset + hoveredRow;
        int ix = leftPos + COL_ICON;
        int iy = topPos + LIST_Y + hoveredRow * ROW_H + 3;
        if (mouseX < ix || mouseX >= ix + 16 || mouseY < iy || mouseY >= iy + 16) {
            return;
        }
        // Crafting gets three lines built here (name, yield, max crafts); the other tabs use the
        // standard item tooltip.
        if (activeTab == Tab.CRAFT) {
            List<CraftOption> options = filteredCraftOptions();
            if (index < options.size()) {
                CraftOption option = options.get(index);
                List<Component> lines = new ArrayList<>();
                lines.add(option.displayStack().getHoverName());
                lines.add(Component.translatable("gui.smartstock.stock_terminal.tooltip_yield", option.resultPerCraft()));
                lines.add(Component.translatable("gui.smartstock.stock_terminal.tooltip_max_crafts", option.maxCount()));
                graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
            }
        } else if (activeTab == Tab.WITHDRAW) {
            List<WithdrawOption> options = filteredWithdrawOptions();
            if (index < options.size()) {
                graphics.renderTooltip(font, options.get(index).displayStack(), mouseX, mouseY);
            }
        } else {
            List<WithdrawOption> options = filteredDepositOptions();
            if (index < options.size()) {
                graphics.renderTooltip(font, options.get(index).displayStack(), mouseX, mouseY);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, this.title, this.titleLabelX, this.titleLabelY, COL_ACCENT, false);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // signum turns any wheel delta into one row, and a positive delta (scrolling up) lowers
        // the offset. Example: offset 2 with scrollY 1.0 becomes 1. The event counts as handled
        // only if the offset moved, so at either end it falls through to super.
        if (filteredOptionCount() > VISIBLE_ROWS) {
            int maxScroll = filteredOptionCount() - VISIBLE_ROWS;
            int next = Mth.clamp(scrollOffset - (int) Math.signum(scrollY), 0, maxScroll);
            if (next != scrollOffset) {
                scrollOffset = next;
                rebuildButtons();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key code 256 only unfocuses the search box. Every other key is handled by the box and
        // consumed, so typing never reaches the container screen's own key handling.
        if (searchBox != null && searchBox.isFocused()) {
            if (keyCode == 256) {
                searchBox.setFocused(false);
                return true;
            }
            searchBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // Same routing for the focused amount box, so keys typed into an amount are not taken as
        // screen shortcuts.
        for (AmountEditBox box : rowCountBoxes) {
            if (box.isFocused()) {
                if (keyCode == 256) {
                    box.setFocused(false);
                    return true;
                }
                box.keyPressed(keyCode, scanCode, modifiers);
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(codePoint, modifiers);
        }
        for (AmountEditBox box : rowCountBoxes) {
            if (box.isFocused()) {
                return box.charTyped(codePoint, modifiers);
            }
        }
        return super.charTyped(codePoint, modifiers);
    }
    @Override
    protected void containerTick() {
        super.containerTick();
        ModNetworking.tryConsumePending(menu);
        boolean rebuild = false;
        if (menu.getOptions().size() != lastOptionCount || menu.getRevision() != lastRevision) {
            lastOptionCount = menu.getOptions().size();
            lastRevision = menu.getRevision();
            rebuild = true;
        }
        if (menu.getWithdrawOptions().size() != lastWithdrawCount || menu.getWithdrawRevision() != lastWithdrawRevision) {
            lastWithdrawCount = menu.getWithdrawOptions().size();
            lastWithdrawRevision = menu.getWithdrawRevision();
            rebuild = true;
        }
        if (menu.getDepositOptions().size() != lastDepositCount || menu.getDepositRevision() != lastDepositRevision) {
            lastDepositCount = menu.getDepositOptions().size();
            lastDepositRevision = menu.getDepositRevision();
            rebuild = true;
        }
        if (rebuild) {
            rebuildButtons();
        }
    }
}
