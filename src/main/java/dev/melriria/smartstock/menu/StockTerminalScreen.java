/*
 * A client screen for a stock terminal menu with three tabs: craft, withdraw and deposit. Each tab
 * lists the menu's options, filtered by a search string, seven rows at a time. Each row has amount
 * controls and an action button that sends an order payload to the server. rebuildButtons
 * recreates the per-row widgets whenever the tab, search text, scroll position, an amount or the
 * menu data changes. The chosen amounts live in three maps keyed by recipe or item id, so they
 * outlast rebuilds and scrolling. renderBg draws the panels and rows, render then adds the footer
 * and the icon tooltip, and containerTick polls the menu for changed option lists.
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

public class StockTerminalScreen extends AbstractContainerScreen<StockTerminalMenu> {
    /**
     * Picks which option list, amount map, payload, labels and empty message are used. switchTab
     * resets the scroll to the top on every change.
     */
    private enum Tab { CRAFT, WITHDRAW, DEPOSIT }

    /**
     * Every layout constant is an offset from leftPos or topPos, inside a panel of 300 by 238
     * pixels.
     */
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 238;
    /**
     * The list holds 7 rows of 22 pixels, so it spans 154 pixels, from 52 to 206 below the panel
     * top. Row widgets are 16 pixels tall and are centred in a row with a (22 - 16) / 2 = 3 pixel
     * offset.
     */
    private static final int ROW_H = 22;
    private static final int VISIBLE_ROWS = 7;
    private static final int LIST_X = 8;
    private static final int LIST_Y = 52;
    private static final int LIST_W = 260;
    /**
     * The row controls sit side by side: minus at 168 to 184, the amount box at 186 to 208, plus
     * at 210 to 226 and the action at 234 to 268. 268 is exactly LIST_X + LIST_W, the right edge
     * of the list, and the scroll column at 276 lies outside it.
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
     * The colours are ARGB. The background and inner panels use alpha 0xF0, so a little of the
     * world shows through, and the rest are fully opaque.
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
     * Holds every button built by the last rebuild, scroll buttons included, so the next rebuild
     * can remove them from the screen.
     */
    private final List<Button> rowButtons = new ArrayList<>();
    /**
     * One box per visible row, stored in row order. Index 0 is the row at scrollOffset, and the
     * sync and resolve methods depend on that pairing.
     */
    private final List<AmountEditBox> rowCountBoxes = new ArrayList<>();
    /**
     * The chosen amount per option: keyed by recipe id for crafting and by item id for withdraw
     * and deposit. Missing entries count as 1.
     */
    private final Map<ResourceLocation, Integer> craftCounts = new HashMap<>();
    private final Map<ResourceLocation, Integer> withdrawCounts = new HashMap<>();
    private final Map<ResourceLocation, Integer> depositCounts = new HashMap<>();
    private EditBox searchBox;
    private Button craftTabButton;
    private Button withdrawTabButton;
    private Button depositTabButton;
    /**
     * Kept outside the EditBox so that a later init call can put the same text back into a new
     * search box.
     */
    private String searchQuery = "";
    private Tab activeTab = Tab.CRAFT;
    private int scrollOffset = 0;
    /**
     * These snapshots start at -1, which no list size can equal, so the first containerTick always
     * triggers a rebuild.
     */
    private int lastOptionCount = -1;
    private int lastRevision = -1;
    private int lastWithdrawCount = -1;
    private int lastWithdrawRevision = -1;
    private int lastDepositCount = -1;
    private int lastDepositRevision = -1;
    /**
     * The visible row index under the mouse, or -1. renderBg sets it and renderRowTooltip reads it
     * later in the same frame.
     */
    private int hoveredRow = -1;

    public StockTerminalScreen(StockTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These sizes must be set before init, because the base class centres the panel from
        // imageWidth and imageHeight when it computes leftPos and topPos.
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        this.titleLabelX = 10;
        this.titleLabelY = 7;
        // Moves the inventory label far below the panel. renderLabels is overridden as well and
        // draws only the title.
        this.inventoryLabelY = 10_000;
    }

    @Override
    protected void init() {
        // Must run first, because it sets leftPos and topPos, which every widget bound below uses.
        super.init();

        // The three tabs are each 58 pixels wide with 4 pixel gaps, starting at x offsets 8, 70
        // and 132.
        craftTabButton = Button.builder(Component.translatable("gui.smartstock.stock_terminal.tab_craft"), btn -> switchTab(Tab.CRAFT))
                .bounds(leftPos + 8, topPos + 18, 58, 16)
                .build();
        withdrawTabButton = Button.builder(Component.translatable("gui.smartstock.stock_terminal.tab_withdraw"), btn -> switchTab(Tab.WITHDRAW))
                .bounds(leftPos + 70, topPos + 18, 58, 16)
                .build();
        depositTabButton = Button.builder(Component.translatable("gui.smartstock.stock_terminal.tab_deposit"), btn -> switchTab(Tab.DEPOSIT))
                .bounds(leftPos + 132, topPos + 18, 58, 16)
                .build();
        addRenderableWidget(craftTabButton);
        addRenderableWidget(withdrawTabButton);
        addRenderableWidget(depositTabButton);

        // The position and size here (10, 36, 260 by 16) are drawn again as a frame in renderBg,
        // so the two must change together.
        searchBox = new EditBox(
                this.font,
                leftPos + 10,
                topPos + 36,
                260,
                16,
                Component.translatable("gui.smartstock.stock_terminal.search")
        );
        searchBox.setBordered(true);
        searchBox.setMaxLength(64);
        // The responder is attached only after this call, so restoring the saved text does not
        // reset scrollOffset.
        searchBox.setValue(searchQuery);
        searchBox.setHint(Component.translatable("gui.smartstock.stock_terminal.search_hint"));
        // Any edit changes the filtered list, so the scroll jumps back to the top and the rows are
        // rebuilt. A null value is stored as an empty query.
        searchBox.setResponder(value -> {
            searchQuery = value == null ? "" : value;
            scrollOffset = 0;
            rebuildButtons();
        });
        addRenderableWidget(searchBox);

        // The same call runs in every containerTick. Making it before the first rebuild lets the
        // first rows reflect whatever it applies to the menu.
        ModNetworking.tryConsumePending(this.menu);
        rebuildButtons();
    }

    /**
     * Clicking the tab that is already active does nothing, so the scroll position is kept.
     */
    private void switchTab(Tab tab) {
        if (activeTab != tab) {
            activeTab = tab;
            scrollOffset = 0;
            rebuildButtons();
        }
    }

    /**
     * A blank query returns the menu's own list without copying it. Otherwise the query is
     * lowercased and trimmed and matched as a substring of the lowercased label or result item id.
     * For example, " Iron " becomes "iron" and matches an id such as "minecraft:iron_ingot". A new
     * list is built on every call.
     */
    private List<CraftOption> filteredCraftOptions() {
        List<CraftOption> all = this.menu.getOptions();
        if (searchQuery.isBlank()) return all;
        String query = searchQuery.toLowerCase(Locale.ROOT).trim();
        List<CraftOption> filtered = new ArrayList<>();
        for (CraftOption option : all) {
            String label = option.label().toLowerCase(Locale.ROOT);
            String id = option.resultItemId().toString().toLowerCase(Locale.ROOT);
            if (label.contains(query) || id.contains(query)) filtered.add(option);
        }
        return filtered;
    }

    /**
     * Uses the same matching rules as the craft filter, but compares the option's item id.
     */
    private List<WithdrawOption> filteredWithdrawOptions() {
        List<WithdrawOption> all = this.menu.getWithdrawOptions();
        if (searchQuery.isBlank()) return all;
        String query = searchQuery.toLowerCase(Locale.ROOT).trim();
        List<WithdrawOption> filtered = new ArrayList<>();
        for (WithdrawOption option : all) {
            String label = option.label().toLowerCase(Locale.ROOT);
            String id = option.itemId().toString().toLowerCase(Locale.ROOT);
            if (label.contains(query) || id.contains(query)) filtered.add(option);
        }
        return filtered;
    }

    /**
     * Deposit options share the WithdrawOption type and use the same label or item id matching.
     */
    private List<WithdrawOption> filteredDepositOptions() {
        List<WithdrawOption> all = this.menu.getDepositOptions();
        if (searchQuery.isBlank()) return all;
        String query = searchQuery.toLowerCase(Locale.ROOT).trim();
        List<WithdrawOption> filtered = new ArrayList<>();
        for (WithdrawOption option : all) {
            String label = option.label().toLowerCase(Locale.ROOT);
            String id = option.itemId().toString().toLowerCase(Locale.ROOT);
            if (label.contains(query) || id.contains(query)) filtered.add(option);
        }
        return filtered;
    }

    /**
     * The size of the active tab's filtered list, which is the basis for every scroll limit.
     */
    private int filteredOptionCount() {
        return switch (activeTab) {
            case CRAFT -> filteredCraftOptions().size();
            case WITHDRAW -> filteredWithdrawOptions().size();
            case DEPOSIT -> filteredDepositOptions().size();
        };
    }

    /**
     * Builds the row widgets afresh each time. The old ones are removed first so that none pile up
     * on the screen.
     */
    private void rebuildButtons() {
        for (Button button : rowButtons) removeWidget(button);
        rowButtons.clear();
        for (AmountEditBox box : rowCountBoxes) removeWidget(box);
        rowCountBoxes.clear();

        // Example: with 10 matches, maxScroll is 3, so an offset of 5 becomes 3. With 4 matches,
        // maxScroll is 0 and the offset returns to 0.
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
     * Counts are pruned against the full, unfiltered list, so amounts for options hidden by the
     * search survive. For row 2 the widget y is topPos + 52 + 44 + 3 = topPos + 99.
     */
    private void rebuildCraftButtons(List<CraftOption> options, int maxScroll) {
        pruneCraftCounts(this.menu.getOptions());
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) break;
            final CraftOption option = options.get(index);
            int y = topPos + LIST_Y + row * ROW_H + (ROW_H - BTN_H) / 2;
            addRowButtons(
                    y,
                    option.maxCount(),
                    getCraftCount(option),
                    count -> craftCounts.put(option.recipeId(), count),
                    () -> adjustCraftCount(option, -1),
                    () -> adjustCraftCount(option, 1),
                    () -> orderCraft(option),
                    Component.translatable("gui.smartstock.stock_terminal.craft")
            );
        }
        // Scroll buttons are added after the rows. They go into rowButtons too, so the next
        // rebuild removes them.
        addScrollButtons(maxScroll);
    }

    /**
     * Works like the craft rows, but amounts are keyed by item id and the action sends a withdraw
     * order.
     */
    private void rebuildWithdrawButtons(List<WithdrawOption> options, int maxScroll) {
        pruneWithdrawCounts(this.menu.getWithdrawOptions());
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) break;
            final WithdrawOption option = options.get(index);
            int y = topPos + LIST_Y + row * ROW_H + (ROW_H - BTN_H) / 2;
            addRowButtons(
                    y,
                    option.maxCount(),
                    getWithdrawCount(option),
                    count -> withdrawCounts.put(option.itemId(), count),
                    () -> adjustWithdrawCount(option, -1),
                    () -> adjustWithdrawCount(option, 1),
                    () -> orderWithdraw(option),
                    Component.translatable("gui.smartstock.stock_terminal.withdraw")
            );
        }
        addScrollButtons(maxScroll);
    }

    /**
     * Works like the withdraw rows, reading the menu's deposit list and the depositCounts map.
     */
    private void rebuildDepositButtons(List<WithdrawOption> options, int maxScroll) {
        pruneDepositCounts(this.menu.getDepositOptions());
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) break;
            final WithdrawOption option = options.get(index);
            int y = topPos + LIST_Y + row * ROW_H + (ROW_H - BTN_H) / 2;
            addRowButtons(
                    y,
                    option.maxCount(),
                    getDepositCount(option),
                    count -> depositCounts.put(option.itemId(), count),
                    () -> adjustDepositCount(option, -1),
                    () -> adjustDepositCount(option, 1),
                    () -> orderDeposit(option),
                    Component.translatable("gui.smartstock.stock_terminal.deposit")
            );
        }
        addScrollButtons(maxScroll);
    }

    /**
     * Builds one row's minus button, amount box, plus button and action button. The box starts at
     * currentCount, is limited by maxCount and reports typed values through onCountChanged. The
     * buttons go into rowButtons and the box goes into rowCountBoxes, in row order.
     */
    private void addRowButtons(int y, int maxCount, int currentCount, IntConsumer onCountChanged, Runnable minus, Runnable plus, Runnable action, Component actionLabel) {
        Button minusBtn = Button.builder(Component.literal("-"), btn -> minus.run())
                .bounds(leftPos + COL_MINUS, y, BTN_W, BTN_H)
                .build();
        AmountEditBox countBox = new AmountEditBox(this.font, leftPos + COL_COUNT, y, COL_COUNT_W, BTN_H);
        countBox.configure(currentCount, maxCount, onCountChanged);
        Button plusBtn = Button.builder(Component.literal("+"), btn -> plus.run())
                .bounds(leftPos + COL_PLUS, y, BTN_W, BTN_H)
                .build();
        Button actionBtn = Button.builder(actionLabel, btn -> action.run())
                .bounds(leftPos + COL_ACTION, y, ACTION_W, BTN_H)
                .build();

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
     * Scroll buttons appear only when more than seven options match. The up button sits at the
     * list top and the down button at topPos + 52 + 154 - 16 = topPos + 190. Each button captures
     * maxScroll from this rebuild, and each click rebuilds, which replaces both buttons.
     */
    private void addScrollButtons(int maxScroll) {
        if (filteredOptionCount() > VISIBLE_ROWS) {
            int scrollTop = topPos + LIST_Y;
            int scrollBottom = topPos + LIST_Y + VISIBLE_ROWS * ROW_H - BTN_H;
            Button up = Button.builder(Component.literal("^"), btn -> {
                        scrollOffset = Math.max(0, scrollOffset - 1);
                        rebuildButtons();
                    })
                    .bounds(leftPos + COL_SCROLL, scrollTop, BTN_H, BTN_H)
                    .build();
            Button down = Button.builder(Component.literal("v"), btn -> {
                        scrollOffset = Math.min(maxScroll, scrollOffset + 1);
                        rebuildButtons();
                    })
                    .bounds(leftPos + COL_SCROLL, scrollBottom, BTN_H, BTN_H)
                    .build();
            addRenderableWidget(up);
            addRenderableWidget(down);
            rowButtons.add(up);
            rowButtons.add(down);
        }
    }

    /**
     * Drops amounts for recipe ids no longer in the menu. It seeds new ids with 1 and clamps every
     * stored amount to the option's current maximum. If two options share a recipe id, they share
     * one amount.
     */
    private void pruneCraftCounts(List<CraftOption> options) {
        craftCounts.keySet().removeIf(recipeId -> options.stream().noneMatch(option -> option.recipeId().equals(recipeId)));
        for (CraftOption option : options) {
            craftCounts.compute(option.recipeId(), (id, count) -> clampCount(option.maxCount(), count == null ? 1 : count));
        }
    }

    /**
     * Follows the same rules as the craft counts, keyed by item id over the full withdraw list.
     */
    private void pruneWithdrawCounts(List<WithdrawOption> options) {
        withdrawCounts.keySet().removeIf(itemId -> options.stream().noneMatch(option -> option.itemId().equals(itemId)));
        for (WithdrawOption option : options) {
            withdrawCounts.compute(option.itemId(), (id, count) -> clampCount(option.maxCount(), count == null ? 1 : count));
        }
    }

    /**
     * Follows the same rules for the deposit list and depositCounts.
     */
    private void pruneDepositCounts(List<WithdrawOption> options) {
        depositCounts.keySet().removeIf(itemId -> options.stream().noneMatch(option -> option.itemId().equals(itemId)));
        for (WithdrawOption option : options) {
            depositCounts.compute(option.itemId(), (id, count) -> clampCount(option.maxCount(), count == null ? 1 : count));
        }
    }

    /**
     * Falls back to 1 and clamps again, so a stored amount above a maximum that has since dropped
     * is never returned.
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
     * At 1, the minus button leaves the amount at 1, and at the maximum, plus leaves it there. The
     * rebuild makes the amount box show the new value.
     */
    private void adjustCraftCount(CraftOption option, int delta) {
        craftCounts.put(option.recipeId(), clampCount(option.maxCount(), getCraftCount(option) + delta));
        rebuildButtons();
    }

    /**
     * Moves the withdraw amount by delta within 1..max and rebuilds so the box shows the result.
     */
    private void adjustWithdrawCount(WithdrawOption option, int delta) {
        withdrawCounts.put(option.itemId(), clampCount(option.maxCount(), getWithdrawCount(option) + delta));
        rebuildButtons();
    }

    /**
     * Moves the deposit amount by delta within 1..max and rebuilds so the box shows the result.
     */
    private void adjustDepositCount(WithdrawOption option, int delta) {
        depositCounts.put(option.itemId(), clampCount(option.maxCount(), getDepositCount(option) + delta));
        rebuildButtons();
    }

    /**
     * The result always lies in 1..max(1, max). For example, (64, 0) gives 1, (64, 100) gives 64,
     * and (0, 5) or (-3, 2) give 1, so an option with no stock still offers 1.
     */
    private int clampCount(int max, int count) {
        return Math.max(1, Math.min(count, Math.max(1, max)));
    }

    /**
     * Copies every visible box's amount into craftCounts first, so the payload carries what the
     * box shows. The amount is then clamped by getCraftCount and sent with the terminal's block
     * position and the recipe id.
     */
    private void orderCraft(CraftOption option) {
        syncVisibleCraftCounts();
        PacketDistributor.sendToServer(new ModNetworking.OrderCraftPayload(
                this.menu.getTerminal().getBlockPos(),
                option.recipeId(),
                getCraftCount(option)
        ));
    }

    /**
     * Sends the terminal position, item id and the amount chosen by resolveWithdrawCount.
     */
    private void orderWithdraw(WithdrawOption option) {
        int count = resolveWithdrawCount(option);
        PacketDistributor.sendToServer(new ModNetworking.OrderWithdrawPayload(
                this.menu.getTerminal().getBlockPos(),
                option.itemId(),
                count
        ));
    }

    /**
     * Finds the visible row for this item by pairing box index row with filtered option
     * scrollOffset + row. The first match wins and its box value is used and stored. If the item
     * is not on screen, all visible boxes are synced and the stored, clamped amount is used.
     */
    private int resolveWithdrawCount(WithdrawOption option) {
        List<WithdrawOption> options = filteredWithdrawOptions();
        for (int row = 0; row < rowCountBoxes.size(); row++) {
            int index = scrollOffset + row;
            if (index < options.size() && options.get(index).itemId().equals(option.itemId())) {
                int amount = rowCountBoxes.get(row).getAmount();
                withdrawCounts.put(option.itemId(), amount);
                return amount;
            }
        }
        syncVisibleWithdrawCounts();
        return getWithdrawCount(option);
    }

    /**
     * Writes box amounts back into the map, pairing each box with the filtered option at the same
     * offset. This matches the way rebuildCraftButtons created the boxes.
     */
    private void syncVisibleCraftCounts() {
        List<CraftOption> options = filteredCraftOptions();
        for (int row = 0; row < rowCountBoxes.size(); row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) break;
            CraftOption option = options.get(index);
            craftCounts.put(option.recipeId(), rowCountBoxes.get(row).getAmount());
        }
    }

    /**
     * Does the same write-back for withdraw rows, keyed by item id.
     */
    private void syncVisibleWithdrawCounts() {
        List<WithdrawOption> options = filteredWithdrawOptions();
        for (int row = 0; row < rowCountBoxes.size(); row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) break;
            WithdrawOption option = options.get(index);
            withdrawCounts.put(option.itemId(), rowCountBoxes.get(row).getAmount());
        }
    }

    /**
     * Does the same write-back for deposit rows, keyed by item id.
     */
    private void syncVisibleDepositCounts() {
        List<WithdrawOption> options = filteredDepositOptions();
        for (int row = 0; row < rowCountBoxes.size(); row++) {
            int index = scrollOffset + row;
            if (index >= options.size()) break;
            WithdrawOption option = options.get(index);
            depositCounts.put(option.itemId(), rowCountBoxes.get(row).getAmount());
        }
    }

    /**
     * Syncs the visible boxes first, then sends the terminal position, item id and clamped deposit
     * amount.
     */
    private void orderDeposit(WithdrawOption option) {
        syncVisibleDepositCounts();
        PacketDistributor.sendToServer(new ModNetworking.OrderDepositPayload(
                this.menu.getTerminal().getBlockPos(),
                option.itemId(),
                getDepositCount(option)
        ));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The border fill is one pixel larger on each side, so it shows as a frame around the
        // panel. The header band covers the top 18 pixels, with a dim divider line just below it.
        graphics.fill(leftPos - 1, topPos - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, COL_BORDER);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, COL_BG);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + 18, COL_HEADER);
        graphics.fill(leftPos + 1, topPos + 18, leftPos + imageWidth - 1, topPos + 19, COL_BORDER_DIM);

        int searchX = leftPos + 10;
        int searchY = topPos + 36;
        // This frame surrounds the search EditBox placed in init.
        graphics.fill(searchX - 1, searchY - 1, searchX + 260 + 1, searchY + 16 + 1, COL_BORDER_DIM);
        graphics.fill(searchX, searchY, searchX + 260, searchY + 16, COL_PANEL);

        int listTop = topPos + LIST_Y;
        int listBottom = listTop + VISIBLE_ROWS * ROW_H;
        // The list frame spans x 8 to 268 and y 52 to 206 from the panel origin, matching the row
        // hit tests.
        graphics.fill(leftPos + LIST_X - 1, listTop - 1, leftPos + LIST_X + LIST_W + 1, listBottom + 1, COL_BORDER_DIM);
        graphics.fill(leftPos + LIST_X, listTop, leftPos + LIST_X + LIST_W, listBottom, COL_PANEL);

        // The footer band covers the last 18 pixels, with a divider above it. renderFooter writes
        // text into it.
        graphics.fill(leftPos + 1, topPos + imageHeight - 18, leftPos + imageWidth - 1, topPos + imageHeight - 1, COL_HEADER);
        graphics.fill(leftPos + 1, topPos + imageHeight - 19, leftPos + imageWidth - 1, topPos + imageHeight - 18, COL_BORDER_DIM);

        // The rows are drawn with the background, so the row controls (widgets) are drawn over
        // them. hoveredRow is cleared each frame before the row renderers set it, so a stale row
        // from a previous frame never shows a tooltip.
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
     * The base render draws the background, widgets and labels. The footer and tooltip are drawn
     * afterwards so they appear above the widgets.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderFooter(graphics);
        renderRowTooltip(graphics, mouseX, mouseY);
    }

    /**
     * With no options, the message depends on the search box: a blank query means nothing is
     * craftable, and otherwise it means nothing matched. No rows are drawn in either case.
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
            if (index >= options.size()) break;
            CraftOption option = options.get(index);
            int craftCount = getCraftCount(option);
            boolean hovered = renderCraftRow(graphics, mouseX, mouseY, row, option, craftCount);
            if (hovered) hoveredRow = row;
        }
    }

    /**
     * Draws the withdraw rows and records the hovered one, or shows the withdraw empty or
     * no-results message.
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
            if (index >= options.size()) break;
            WithdrawOption option = options.get(index);
            boolean hovered = renderRow(graphics, mouseX, mouseY, row, option.displayStack(), option.label(),
                    option.maxCount(), getWithdrawCount(option));
            if (hovered) hoveredRow = row;
        }
    }

    /**
     * Draws the deposit rows and records the hovered one, or shows the deposit empty or no-results
     * message.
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
            if (index >= options.size()) break;
            WithdrawOption option = options.get(index);
            boolean hovered = renderRow(graphics, mouseX, mouseY, row, option.displayStack(), option.label(),
                    option.maxCount(), getDepositCount(option));
            if (hovered) hoveredRow = row;
        }
    }

    /**
     * The hit test covers the whole row width, widget columns included. The stripe colour
     * alternates by visible row index, so the pattern stays put while scrolling. Each fill stops
     * one pixel short of the next row, which leaves a separator line, and a hovered row gets a 2
     * pixel accent bar on its left.
     */
    private boolean renderCraftRow(GuiGraphics graphics, int mouseX, int mouseY, int row, CraftOption option, int craftCount) {
        int x = leftPos + LIST_X;
        int y = topPos + LIST_Y + row * ROW_H;
        boolean hovered = mouseX >= x && mouseX < x + LIST_W && mouseY >= y && mouseY < y + ROW_H;
        int rowColor = hovered ? COL_ROW_HOVER : (row % 2 == 0 ? COL_ROW_A : COL_ROW_B);
        graphics.fill(x, y, x + LIST_W, y + ROW_H - 1, rowColor);
        if (hovered) graphics.fill(x, y, x + 2, y + ROW_H - 1, COL_ACCENT);

        ItemStack stack = option.displayStack();
        int iconY = y + (ROW_H - 16) / 2;
        graphics.renderItem(stack, leftPos + COL_ICON, iconY);
        graphics.renderItemDecorations(this.font, stack, leftPos + COL_ICON, iconY);

        String label = option.label();
        // Labels wider than 94 pixels are cut to 88 pixels and followed by "...", which keeps them
        // clear of the column at 132.
        if (this.font.width(label) > NAME_MAX_W) {
            label = this.font.plainSubstrByWidth(label, NAME_MAX_W - 6) + "...";
        }
        graphics.drawString(this.font, label, leftPos + COL_NAME, y + 7, COL_TEXT, false);

        // Shows the amount times the yield per craft, with the yield floored at 1. An amount of 3
        // with a yield of 4 shows as "3×4".
        int yield = Math.max(1, option.resultPerCraft());
        graphics.drawString(this.font, craftCount + "\u00d7" + yield, leftPos + COL_MAX, y + 7, COL_MUTED, false);
        return hovered;
    }

    /**
     * Uses the same row drawing as craft rows, but the column at 132 shows "/" followed by the
     * maximum. The count parameter is not drawn, because the amount box shows it.
     */
    private boolean renderRow(GuiGraphics graphics, int mouseX, int mouseY, int row, ItemStack stack, String name,
                              int max, int count) {
        int x = leftPos + LIST_X;
        int y = topPos + LIST_Y + row * ROW_H;
        boolean hovered = mouseX >= x && mouseX < x + LIST_W && mouseY >= y && mouseY < y + ROW_H;
        int rowColor = hovered ? COL_ROW_HOVER : (row % 2 == 0 ? COL_ROW_A : COL_ROW_B);
        graphics.fill(x, y, x + LIST_W, y + ROW_H - 1, rowColor);
        if (hovered) graphics.fill(x, y, x + 2, y + ROW_H - 1, COL_ACCENT);

        int iconY = y + (ROW_H - 16) / 2;
        graphics.renderItem(stack, leftPos + COL_ICON, iconY);
        graphics.renderItemDecorations(this.font, stack, leftPos + COL_ICON, iconY);

        String label = name;
        if (this.font.width(label) > NAME_MAX_W) {
            label = this.font.plainSubstrByWidth(label, NAME_MAX_W - 6) + "...";
        }
        graphics.drawString(this.font, label, leftPos + COL_NAME, y + 7, COL_TEXT, false);
        graphics.drawString(this.font, "/" + max, leftPos + COL_MAX, y + 7, COL_MUTED, false);
        return hovered;
    }

    private void drawEmpty(GuiGraphics graphics, Component message) {
        // The text is centred horizontally and sits inside the list area, which runs from 52 to
        // 206.
        graphics.drawCenteredString(this.font, message, leftPos + imageWidth / 2, topPos + 118, COL_MUTED);
    }

    /**
     * Shows "filtered / total" for the active tab, such as "5 / 40", passed as the argument of
     * that tab's translation key.
     */
    private void renderFooter(GuiGraphics graphics) {
        if (activeTab == Tab.CRAFT) {
            List<CraftOption> options = filteredCraftOptions();
            String status = options.size() + " / " + this.menu.getOptions().size();
            graphics.drawString(
                    this.font,
                    Component.translatable("gui.smartstock.stock_terminal.results", status),
                    leftPos + 10,
                    topPos + imageHeight - 13,
                    COL_MUTED,
                    false
            );
        } else if (activeTab == Tab.WITHDRAW) {
            List<WithdrawOption> options = filteredWithdrawOptions();
            String status = options.size() + " / " + this.menu.getWithdrawOptions().size();
            graphics.drawString(
                    this.font,
                    Component.translatable("gui.smartstock.stock_terminal.withdraw_results", status),
                    leftPos + 10,
                    topPos + imageHeight - 13,
                    COL_MUTED,
                    false
            );
        } else {
            List<WithdrawOption> options = filteredDepositOptions();
            String status = options.size() + " / " + this.menu.getDepositOptions().size();
            graphics.drawString(
                    this.font,
                    Component.translatable("gui.smartstock.stock_terminal.deposit_results", status),
                    leftPos + 10,
                    topPos + imageHeight - 13,
                    COL_MUTED,
                    false
            );
        }
    }

    /**
     * Shows a tooltip only while the mouse is over the 16 by 16 icon of the hovered row. The index
     * is checked against the current filtered list before use. Craft rows list the item name, the
     * raw resultPerCraft and the maximum craft count, while the other tabs use the standard item
     * tooltip.
     */
    private void renderRowTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredRow < 0) return;
        int index = scrollOffset + hoveredRow;
        int ix = leftPos + COL_ICON;
        int iy = topPos + LIST_Y + hoveredRow * ROW_H + (ROW_H - 16) / 2;
        if (mouseX < ix || mouseX >= ix + 16 || mouseY < iy || mouseY >= iy + 16) return;

        if (activeTab == Tab.CRAFT) {
            List<CraftOption> options = filteredCraftOptions();
            if (index >= options.size()) return;
            CraftOption option = options.get(index);
            List<Component> lines = new ArrayList<>();
            lines.add(option.displayStack().getHoverName());
            lines.add(Component.translatable("gui.smartstock.stock_terminal.tooltip_yield", option.resultPerCraft()));
            lines.add(Component.translatable("gui.smartstock.stock_terminal.tooltip_max_crafts", option.maxCount()));
            graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
        } else if (activeTab == Tab.WITHDRAW) {
            List<WithdrawOption> options = filteredWithdrawOptions();
            if (index >= options.size()) return;
            graphics.renderTooltip(this.font, options.get(index).displayStack(), mouseX, mouseY);
        } else {
            List<WithdrawOption> options = filteredDepositOptions();
            if (index >= options.size()) return;
            graphics.renderTooltip(this.font, options.get(index).displayStack(), mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel. Only the title is drawn, in the accent
        // colour.
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, COL_ACCENT, false);
    }

    /**
     * Scrolling up (positive scrollY) lowers the offset by one: an offset of 2 with scrollY 1.0
     * becomes 1. The event is consumed only when the offset actually changes, so at either end it
     * passes to the base class.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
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

    /**
     * Key code 256 is the GLFW escape key. While a text box has focus, escape only removes focus
     * instead of closing the screen, and every other key is consumed so that bound keys do not act
     * while the player types.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (searchBox != null && searchBox.isFocused()) {
            if (keyCode == 256) {
                searchBox.setFocused(false);
                return true;
            }
            searchBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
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

    /**
     * Routes typed characters to the focused search or amount box before the base screen.
     */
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

    /**
     * Compares each list's size and revision with the last snapshot. Any difference triggers one
     * rebuild, which prunes amounts and re-clamps the scroll for the new data.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        ModNetworking.tryConsumePending(this.menu);

        boolean rebuild = false;
        if (this.menu.getOptions().size() != lastOptionCount || this.menu.getRevision() != lastRevision) {
            lastOptionCount = this.menu.getOptions().size();
            lastRevision = this.menu.getRevision();
            rebuild = true;
        }
        if (this.menu.getWithdrawOptions().size() != lastWithdrawCount
                || this.menu.getWithdrawRevision() != lastWithdrawRevision) {
            lastWithdrawCount = this.menu.getWithdrawOptions().size();
            lastWithdrawRevision = this.menu.getWithdrawRevision();
            rebuild = true;
        }
        if (this.menu.getDepositOptions().size() != lastDepositCount
                || this.menu.getDepositRevision() != lastDepositRevision) {
            lastDepositCount = this.menu.getDepositOptions().size();
            lastDepositRevision = this.menu.getDepositRevision();
            rebuild = true;
        }
        if (rebuild) rebuildButtons();
    }
}
