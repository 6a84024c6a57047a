/*
 * Client-side screen for an item display block. On init it copies the block entity's title, line
 * format, text scales, shadow flag and style prefixes into local fields. It then builds two edit
 * boxes and a scaled preview of sample item rows, and sends every edit to the server as one full
 * config payload through sendConfig. Four draggable floating panels on the left hold the title
 * style, item style, storage face and neighbour link settings. render refreshes and repositions
 * their contents each frame, and mouseClicked routes a click through the panels before the tabs
 * and the default handling. Host buttons along the top are rebuilt when the list of attached hosts
 * changes. Widgets from other mods in the inventory area are hidden or moved each frame.
 */
package dev.melriria.smartstock.menu;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.melriria.smartstock.block.ItemDisplayBlock;
import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;
import dev.melriria.smartstock.client.ColorPaletteWidget;
import dev.melriria.smartstock.client.DisplayGuiHelper;
import dev.melriria.smartstock.client.FaceConfigPad;
import dev.melriria.smartstock.client.FloatingPanel;
import dev.melriria.smartstock.network.ModNetworking;
import dev.melriria.smartstock.text.DisplayTextFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.blay09.mods.trashslot.TrashSlotSaveState;
import net.blay09.mods.trashslot.api.IGuiContainerLayout;
import net.blay09.mods.trashslot.client.ContainerSettings;
import net.blay09.mods.trashslot.client.LayoutManager;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/** UI for the Item Display: preview with paging arrows, title/format fields,
 *  color palette, item filter and inventory. */
public class ItemDisplayScreen extends AbstractContainerScreen<ItemDisplayMenu> {
    /**
     * Left inset from leftPos for the preview, both text fields and the section labels.
     */
    private static final int PAD = 10;
    /**
     * Width of the preview screen. The text fields are 22 px narrower to leave room for their "Aa"
     * button.
     */
    private static final int FIELD_W = 230;
    private static final int FIELD_H = 18;
    /**
     * Width of each paging arrow. renderPreviewContent repeats this value in its hover test, so
     * the two must stay in step.
     */
    private static final int NAV_BTN_W = 34;
    private static final int COL_ACCENT = 0xFF00E8FF;
    private static final int COL_MUTED = 0xFF6090A8;

    /**
     * Size of the storage and connect panels.
     */
    private static final int SIDE_W = 148;
    private static final int SIDE_H = 158;
    /**
     * Size of the style panels. STYLE_W also sets how much room repositionForJei keeps on the left
     * and where styleWinX puts the panels.
     */
    private static final int STYLE_W = 204;
    private static final int STYLE_H = 186;
    /**
     * Size of the edge tabs that open the storage and connect panels.
     */
    private static final int TAB_W = 18;
    private static final int TAB_H = 22;

    private static final int FMT_BTN_W = 90;
    private static final int FMT_BTN_H = 16;

    /**
     * Kept index-aligned with FMT_BTNS and FMT_TIPS. clickStyleControls passes only the character
     * after '&' to applyStyle. Six entries fill three rows of two buttons.
     */
    private static final String[] FMT_CODES = {"&l", "&o", "&n", "&m", "&k", "&r"};
    private static final String[] FMT_BTNS = {
            "gui.smartstock.item_display.fmt_btn_bold",
            "gui.smartstock.item_display.fmt_btn_italic",
            "gui.smartstock.item_display.fmt_btn_underline",
            "gui.smartstock.item_display.fmt_btn_strike",
            "gui.smartstock.item_display.fmt_btn_obfuscated",
            "gui.smartstock.item_display.fmt_btn_reset"};
    private static final String[] FMT_TIPS = {
            "gui.smartstock.item_display.fmt_bold",
            "gui.smartstock.item_display.fmt_italic",
            "gui.smartstock.item_display.fmt_underline",
            "gui.smartstock.item_display.fmt_strike",
            "gui.smartstock.item_display.fmt_obfuscated",
            "gui.smartstock.item_display.fmt_reset"};

    private EditBox titleBox;
    private EditBox formatBox;
    /**
     * Set by applyStyle and toggleStyle to the field the last style action targeted.
     */
    private enum EditTarget { TITLE, ITEMS }
    private EditTarget editTarget = EditTarget.TITLE;
    /**
     * Percentages. The preview divides them by 100, and the "-" and "+" buttons step them by 10
     * within the block entity's MIN/MAX_TEXT_SCALE.
     */
    private int titleScale, rowScale;
    private boolean textShadow;
    /**
     * Format-code prefixes kept apart from the box text. The formatter, the preview and the
     * payload all prepend them, so the stored title and format stay code-free.
     */
    private String titleStyle = "";
    private String itemStyle = "";
    /**
     * Local page index, 0 to 2. It only drives the preview and is never sent.
     */
    private int previewPage = 0;
    private FaceConfigPad storagePad;
    private FaceConfigPad connectPad;
    /**
     * Reentrancy guard for onFormatChanged while it writes a corrected value back into formatBox.
     */
    private boolean fixingFormat;

    /** Color palettes shown in the title and item style panels. */
    private ColorPaletteWidget titlePalette;
    private ColorPaletteWidget itemPalette;
    private final FloatingPanel storageWin = new FloatingPanel(SIDE_W, SIDE_H);
    private final FloatingPanel connectWin = new FloatingPanel(SIDE_W, SIDE_H);
    private final FloatingPanel titleStyleWin = new FloatingPanel(STYLE_W, STYLE_H);
    private final FloatingPanel itemStyleWin = new FloatingPanel(STYLE_W, STYLE_H);
    /**
     * Panel being moved between a title-bar press and mouse release; null at all other times.
     */
    private FloatingPanel dragging;
    /**
     * Cursor offset from the panel's corner at the moment it was grabbed, so the panel does not
     * jump to the cursor.
     */
    private int dragOffX, dragOffY;

    private final List<Button> hostButtons = new ArrayList<>();
    /**
     * Host list the current buttons were built from. It starts empty, so a display with no hosts
     * never builds or removes anything.
     */
    private List<BlockPos> hostKey = List.of();

    public ItemDisplayScreen(ItemDisplayMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = ItemDisplayMenu.PANEL_W;
        this.imageHeight = 356;
        // Off-screen: the screen title is not drawn.
        this.titleLabelX = 10000;
        this.titleLabelY = 10000;
        // The inventory label sits 34 px right of PAD, level with the label row that
        // ItemDisplayMenu computes for the player inventory.
        this.inventoryLabelX = PAD + 34;
        this.inventoryLabelY = ItemDisplayMenu.labelY(ItemDisplayMenu.PLAYER_INV_TOP);
    }

    @Override
    protected void init() {
        super.init();
        // Leave room for JEI on the right and the style panels on the left.
        repositionForJei();
        // Runs after repositionForJei because every widget and panel position here is taken from
        // leftPos.
        initDisplayWidgets();
    }

    /** Mods like Trash Slot add widgets to container screens. Hides their trash
     *  slot and trash buttons, moves the first remaining small button into the
     *  sort slot and hides the rest. */
    public void manageExternalUtilWidgets() {
        // Called from render every frame, so a widget another mod adds later is still caught.
        // Widgets already hidden sit at X <= -9000 and are skipped.
        hideTrashSlots();
        // Sort button target: 210 px right of leftPos, on the menu's utility row.
        int sortX = leftPos + PAD + 200;
        int utilY = topPos + ItemDisplayMenu.UTIL_TOP;
        // Only look at small widgets right of the inventory label and below the
        // top of the filter box.
        int minX = leftPos + PAD + 34 + 90;
        int minY = topPos + ItemDisplayMenu.FILTER_TOP - ItemDisplayMenu.FILTER_BOX_PAD;
        int maxY = topPos + imageHeight + 8;
        List<AbstractWidget> candidates = new ArrayList<>();
        // Scans both renderables and children because a widget may be registered in only one of
        // them. The contains check in collectUtilCandidates drops duplicates.
        collectUtilCandidates(candidates, renderables, minX, minY, maxY);
        collectUtilCandidates(candidates, children(), minX, minY, maxY);
        List<AbstractWidget> sortWidgets = new ArrayList<>();
        for (AbstractWidget w : candidates) {
            if (isTrashWidget(w)) hideWidget(w);
            else sortWidgets.add(w);
        }
        if (sortWidgets.isEmpty()) return;
        // Keep the topmost, leftmost button in the sort slot and hide the others.
        sortWidgets.sort(Comparator.comparingInt(AbstractWidget::getY)
                .thenComparingInt(AbstractWidget::getX));
        // Only one widget is kept visible. For example, two buttons at (x=300, y=200) and (x=280,
        // y=220) sort by Y first, so the one at y=200 moves to the sort slot.
        sortWidgets.get(0).setPosition(sortX, utilY);
        for (int i = 1; i < sortWidgets.size(); i++) hideWidget(sortWidgets.get(i));
    }

    private void hideTrashSlots() {
        // Checks the mod list first, so Trash Slot classes are touched only when that mod is
        // loaded.
        if (!ModList.get().isLoaded("trashslot")) return;
        try {
            IGuiContainerLayout layout = LayoutManager.getLayout(this);
            ContainerSettings settings = TrashSlotSaveState.getSettings(this, layout);
            if (settings.isEnabled()) {
                settings.setEnabled(false);
            }
            // Besides disabling the slot, its stored position is moved far off-screen.
            settings.setSlotX(-10000);
            settings.setSlotY(-10000);
        } catch (Throwable ignored) {
            // Trash Slot is optional; it must never break this screen.
        }
    }

    /** Paints over the corner of the inventory section where a trash slot may still be drawn. */
    public void coverModpackTrashSlot(GuiGraphics g) {
        // Fills a 28×28 square at the top-right corner of the inventory section, in the section's
        // colour.
        int invRight = leftPos + imageWidth - 6;
        int invTop = topPos + ItemDisplayMenu.PLAYER_INV_TOP - 6;
        g.fill(invRight - 28, invTop, invRight, invTop + 28, 0xFF0A1420);
    }

    private boolean isTrashWidget(AbstractWidget w) {
        // Matches by class-name words, or by position. The position test covers a strip at least
        // imageWidth-30 right of leftPos, from 24 to 6 px above PLAYER_INV_TOP.
        String cls = w.getClass().getName().toLowerCase();
        return cls.contains("trash") || cls.contains("delete")
                || cls.contains("garbage") || cls.contains("bin") || cls.contains("waste")
                || (w.getX() >= leftPos + imageWidth - 30
                && w.getY() >= topPos + ItemDisplayMenu.PLAYER_INV_TOP - 18 - 6
                && w.getY() <= topPos + ItemDisplayMenu.PLAYER_INV_TOP - 18 + 12);
    }

    /**
     * Zero size as well as an off-screen position, so the widget cannot be clicked even if drawn.
     */
    private static void hideWidget(AbstractWidget w) {
        w.setPosition(-9999, -9999);
        w.setSize(0, 0);
    }

    private static void collectUtilCandidates(List<AbstractWidget> out, List<?> widgets,
                                              int minX, int minY, int maxY) {
        for (Object o : widgets) {
            // Keeps only non-text widgets 8 to 32 px in each dimension inside the search area.
            // Anything hidden earlier (X <= -9000) is excluded.
            if (!(o instanceof AbstractWidget w) || w instanceof EditBox || out.contains(w)
                    || w.getWidth() < 8 || w.getWidth() > 32
                    || w.getHeight() < 8 || w.getHeight() > 32
                    || w.getX() < minX || w.getY() < minY || w.getY() > maxY
                    || w.getX() <= -9000) continue;
            // Skip color pickers; they are not sort buttons.
            String cls = w.getClass().getName().toLowerCase();
            if (cls.contains("colorwheel") || cls.contains("legacycolor")
                    || cls.contains("colorpalette")) continue;
            out.add(w);
        }
    }

    private void initDisplayWidgets() {
        // The style and scale fields must be loaded before field() runs, because the box
        // formatters read titleStyle and itemStyle.
        ItemDisplayBlockEntity be = menu.getDisplay();
        titleScale = be.getTitleScale();
        rowScale = be.getRowScale();
        textShadow = be.isTextShadow();
        titleStyle = be.getTitleStyle();
        itemStyle = be.getItemStyle();
        previewPage = be.getScrollPage();

        // fw is 208 px (230 - 22). The "Aa" button goes in the space left over.
        int fx = leftPos + PAD, fw = FIELD_W - 22;
        // The title box starts with only the visible text of the stored title. Its formatting
        // comes back through titleStyle.
        titleBox = field(fx, topPos + ItemDisplayMenu.TITLE_BOX_TOP, fw, DisplayTextFormat.visibleText(be.getTitle()),
                ItemDisplayBlockEntity.MAX_TITLE_LENGTH, "gui.smartstock.item_display.title_hint", true);
        formatBox = field(fx, topPos + ItemDisplayMenu.FORMAT_BOX_TOP, fw,
                DisplayTextFormat.ensureItemPlaceholders(be.getItemLineFormat()),
                ItemDisplayBlockEntity.MAX_FORMAT_LENGTH, "gui.smartstock.item_display.format_hint", false);
        // Replaces the sendConfig responder that field() installed. onFormatChanged calls
        // sendConfig itself after correcting the text.
        formatBox.setResponder(this::onFormatChanged);

        // "Aa" buttons open the style panels.
        int btnX = fx + fw + 4;
        addRenderableWidget(Button.builder(Component.literal("Aa"),
                b -> toggleStyle(titleStyleWin, true)).bounds(btnX, topPos + ItemDisplayMenu.TITLE_BOX_TOP,
                        ItemDisplayMenu.STYLE_BTN, ItemDisplayMenu.STYLE_BTN).build());
        addRenderableWidget(Button.builder(Component.literal("Aa"),
                b -> toggleStyle(itemStyleWin, false)).bounds(btnX, topPos + ItemDisplayMenu.FORMAT_BOX_TOP,
                        ItemDisplayMenu.STYLE_BTN, ItemDisplayMenu.STYLE_BTN).build());

        // Page arrows: inside the preview screen, at its bottom edge.
        int navY = topPos + ItemDisplayMenu.PREVIEW_TOP + ItemDisplayMenu.PREVIEW_H - ItemDisplayMenu.PREVIEW_NAV_H;
        // Back arrow: adding 2 mod 3 steps back one page with wrap, e.g. 0 → 2 and 2 → 1. The
        // button has no label; renderPreviewContent draws the strip under it.
        addRenderableWidget(navBtn(leftPos + PAD + 3, navY + 1,
                () -> previewPage = (previewPage + 2) % 3));
        // Forward arrow: 0 → 1 → 2 → 0.
        addRenderableWidget(navBtn(leftPos + PAD + FIELD_W - NAV_BTN_W - 3, navY + 1,
                () -> previewPage = (previewPage + 1) % 3));

        // Created at (0,0). layoutPads moves the palettes into their panels every frame.
        titlePalette = new ColorPaletteWidget(0, 0, code -> applyStyle(EditTarget.TITLE, code));
        itemPalette = new ColorPaletteWidget(0, 0, code -> applyStyle(EditTarget.ITEMS, code));

        // Storage + Connect sit next to their tabs on the left (each 148x158);
        // the style panels (204x186) sit left of the screen beside their fields.
        storageWin.place(leftPos - TAB_W - SIDE_W + 2, topPos + 28);
        connectWin.place(leftPos - TAB_W - SIDE_W + 2, topPos + 28 + TAB_H + 8);
        titleStyleWin.place(styleWinX(), topPos + ItemDisplayMenu.TITLE_BOX_TOP - 8);
        itemStyleWin.place(styleWinX(), topPos + ItemDisplayMenu.FORMAT_BOX_TOP - 8);

        // Clicks arrive as a cell index, in the order refreshFacePads builds the cells.
        storagePad = new FaceConfigPad(0, 0, this::pickStorageCell);
        connectPad = new FaceConfigPad(0, 0, this::pickConnectCell);
        // Fills the pads right away so they have cells before the first frame.
        refreshFacePads();
        rebuildHostButtons();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Checks once every 20 game ticks rather than every tick. rebuildHostButtons still does
        // nothing when the list is unchanged.
        if (minecraft != null && minecraft.level != null && minecraft.level.getGameTime() % 20L == 0L) {
            rebuildHostButtons();
        }
    }

    /** Buttons along the top edge open the screens of the blocks this display is
     *  attached to; rebuilt only when that list changes. */
    private void rebuildHostButtons() {
        Level level = menu.getDisplay().getLevel();
        if (level == null) return;
        List<BlockPos> hosts = ItemDisplayBlock.listAttachedHosts(level,
                menu.getDisplay().getBlockPos());
        // Unchanged host list: keeps the existing buttons instead of removing and re-adding
        // widgets.
        if (hosts.equals(hostKey)) return;
        hostKey = List.copyOf(hosts);
        for (Button b : hostButtons) removeWidget(b);
        hostButtons.clear();
        if (hosts.isEmpty()) return;
        // At most four hosts get a button. The rest are not shown.
        int shown = Math.min(hosts.size(), 4);
        int gap = 4;
        // Button width splits FIELD_W among the shown buttons, capped at 112. Four hosts give (230
        // - 12) / 4 = 54 px. Two give (230 - 4) / 2 = 113, capped to 112. The row is then centred
        // on the screen.
        int w = Math.min(112, (FIELD_W - gap * (shown - 1)) / shown);
        int total = shown * w + gap * (shown - 1);
        int x = leftPos + (imageWidth - total) / 2;
        int y = topPos + 6;
        for (int i = 0; i < shown; i++) {
            BlockPos host = hosts.get(i);
            Component name = level.getBlockState(host).getBlock().getName();
            String lbl = name.getString();
            // Drops trailing characters until the label fits in the button less 8 px, always
            // keeping at least one character.
            while (font.width(lbl) > w - 8 && lbl.length() > 1) {
                lbl = lbl.substring(0, lbl.length() - 1);
            }
            // The ellipsis marks only labels that were actually shortened.
            if (!lbl.equals(name.getString())) lbl += "…";
            // Each button captures its own host position and asks the server to open that block's
            // screen for this display.
            Button b = Button.builder(Component.literal(lbl),
                    btn -> PacketDistributor.sendToServer(new ModNetworking.OpenDisplayHostPayload(
                            menu.getDisplay().getBlockPos(), host)))
                    .bounds(x + i * (w + gap), y, w, 16)
                    .tooltip(Tooltip.create(Component.translatable(
                            "gui.smartstock.item_display.open_host", name)))
                    .build();
            hostButtons.add(addRenderableWidget(b));
        }
    }

    /** Open the style panel aligned with its target text field; dragged position persists. */
    private void toggleStyle(FloatingPanel w, boolean title) {
        // Toggles visibility. On opening, a panel never dragged snaps back to 8 px above its
        // field; a dragged one keeps its spot.
        w.open = !w.open;
        if (w.open) {
            editTarget = title ? EditTarget.TITLE : EditTarget.ITEMS;
            if (!w.dragged) w.place(styleWinX(),
                    topPos + (title ? ItemDisplayMenu.TITLE_BOX_TOP : ItemDisplayMenu.FORMAT_BOX_TOP) - 8);
        }
    }

    /**
     * Runs every frame so pads and palettes follow their panels while dragged. The null checks
     * cover calls before initDisplayWidgets has created them.
     */
    private void layoutPads() {
        int padX = 45;
        int padY = 40;
        if (storagePad != null) {
            storagePad.setPosition(storageWin.x + padX, storageWin.y + padY);
        }
        if (connectPad != null) {
            connectPad.setPosition(connectWin.x + padX, connectWin.y + padY);
        }
        int paletteX = 68;
        if (titlePalette != null)
            titlePalette.setPosition(titleStyleWin.x + paletteX, titleStyleWin.y + 22);
        if (itemPalette != null)
            itemPalette.setPosition(itemStyleWin.x + paletteX, itemStyleWin.y + 22);
    }

    private Direction facing() {
        // Falls back to NORTH if the block state is no longer an item display block.
        if (menu.getDisplay().getBlockState().getBlock() instanceof ItemDisplayBlock) {
            return menu.getDisplay().getBlockState().getValue(ItemDisplayBlock.FACING);
        }
        return Direction.NORTH;
    }

    private Direction viewerLeft() {
        // Left as seen by someone facing the front. For a north-facing display the viewer looks
        // south, and clockwise of NORTH is EAST, which is the viewer's left.
        return facing().getClockWise();
    }

    private Direction viewerRight() {
        return facing().getCounterClockWise();
    }

    /** Storage pad directions, in cell order. */
    private Direction[] storageDirs() {
        // Index order must match the grid, labels and keys in refreshFacePads. pickStorageCell
        // maps a clicked index back through this same array.
        Direction front = facing();
        return new Direction[]{
                Direction.UP,
                viewerLeft(),
                null, // auto
                viewerRight(),
                front.getOpposite(),
                Direction.DOWN,
                front
        };
    }

    /**
     * Called every frame from render, so pad colours follow the block entity and any neighbour
     * changes without a separate refresh.
     */
    private void refreshFacePads() {
        if (storagePad == null || connectPad == null) return;
        int selected = menu.getDisplay().getStorageDir();
        String[] faceLabels = {"T", "L", "A", "R", "B", "D", "F"};
        String[] faceKeys = {"top", "left", "auto", "right", "back", "bottom", "front"};
        // Grid layout: top in the centre of row 0; left, auto and right across row 1; back, bottom
        // and front across row 2.
        int[][] grid = {{1, 0}, {0, 1}, {1, 1}, {2, 1}, {0, 2}, {1, 2}, {2, 2}};
        Direction[] dirs = storageDirs();
        List<FaceConfigPad.Cell> storage = new ArrayList<>();
        for (int i = 0; i < dirs.length; i++) {
            // The auto cell uses STORAGE_AUTO and the others use the direction's 3D data value. A
            // cell lights when it equals the stored storage direction.
            int d = dirs[i] == null ? ItemDisplayBlockEntity.STORAGE_AUTO : dirs[i].get3DDataValue();
            boolean on = selected == d;
            storage.add(new FaceConfigPad.Cell(grid[i][0], grid[i][1], faceLabels[i],
                    Component.translatable("gui.smartstock.item_display.face." + faceKeys[i]),
                    on ? FaceConfigPad.COL_ON : FaceConfigPad.COL_IDLE,
                    on ? FaceConfigPad.COL_ON_BORDER : FaceConfigPad.COL_IDLE_BORDER,
                    true));
        }
        storagePad.setCells(storage);

        List<NeighborLink> neighbors = listNeighbors();
        List<FaceConfigPad.Cell> connects = new ArrayList<>();
        for (NeighborLink n : neighbors) {
            int[] g = connectGrid(n.key);
            // Colours come in three states: no matching neighbour, linked, or neighbour present
            // but not linked.
            int bg = !n.hasDisplay ? FaceConfigPad.COL_EMPTY
                    : (n.connected ? FaceConfigPad.COL_ON : FaceConfigPad.COL_OFF);
            int bd = !n.hasDisplay ? FaceConfigPad.COL_EMPTY_BORDER
                    : (n.connected ? FaceConfigPad.COL_ON_BORDER : FaceConfigPad.COL_OFF_BORDER);
            Component tip = Component.translatable(n.connected ? "gui.smartstock.item_display.connect.on"
                    : (n.hasDisplay ? "gui.smartstock.item_display.connect.off"
                    : "gui.smartstock.item_display.connect.empty"), n.name());
            // The cell is clickable only when a matching neighbour display exists.
            connects.add(new FaceConfigPad.Cell(g[0], g[1], n.letter, tip, bg, bd, n.hasDisplay));
        }
        connectPad.setCells(connects);
    }

    private static int[] connectGrid(String key) {
        // Grid positions for the four side keys produced by listNeighbors.
        return switch (key) {
            case "up" -> new int[]{1, 0};
            case "left" -> new int[]{0, 1};
            case "right" -> new int[]{2, 1};
            case "down" -> new int[]{1, 2};
            default -> new int[]{2, 1};
        };
    }

    private void pickStorageCell(int index) {
        Direction[] dirs = storageDirs();
        if (index < 0 || index >= dirs.length) return;
        // The auto cell is sent as STORAGE_AUTO, the others as data values, for example DOWN as 0.
        int dir = dirs[index] == null ? ItemDisplayBlockEntity.STORAGE_AUTO : dirs[index].get3DDataValue();
        PacketDistributor.sendToServer(new ModNetworking.SetDisplayStorageDirPayload(
                menu.getDisplay().getBlockPos(), dir));
        // Also sets the local block entity so the pad shows the choice before the server syncs it
        // back.
        menu.getDisplay().setStorageDir(dir);
        refreshFacePads();
    }

    private void pickConnectCell(int index) {
        // Rebuilds the list in the same order refreshFacePads used, so the clicked index names the
        // same side.
        List<NeighborLink> neighbors = listNeighbors();
        if (index < 0 || index >= neighbors.size()) return;
        NeighborLink n = neighbors.get(index);
        if (!n.hasDisplay) return; // no neighbour display here -> nothing to link
        // Sends the toggled state for that side, not a flip request, so the server receives the
        // exact value shown.
        boolean next = !n.connected;
        PacketDistributor.sendToServer(new ModNetworking.ToggleDisplayLinkPayload(
                menu.getDisplay().getBlockPos(), n.dir.get3DDataValue(), next));
        menu.getDisplay().setNeighborLink(n.dir, next); // optimistic local update
        refreshFacePads();
    }

    private List<NeighborLink> listNeighbors() {
        List<NeighborLink> list = new ArrayList<>();
        ItemDisplayBlockEntity be = menu.getDisplay();
        Level level = be.getLevel();
        Direction face = facing();
        // Only the four sides in the display's plane are checked. Front and back neighbours are
        // never links.
        Direction[] sides = {Direction.UP,
                Direction.DOWN, viewerLeft(), viewerRight()};
        String[] keys = {"up", "down", "left", "right"};
        String[] letters = {"T", "B", "L", "R"};
        String[] nameKeys = {"top", "bottom", "left", "right"};
        for (int i = 0; i < sides.length; i++) {
            Direction dir = sides[i];
            BlockPos npos = be.getBlockPos().relative(dir);
            // connected starts as this side's permission alone. With no level it stays that way
            // and the side counts as having no neighbour.
            boolean has = false, connected = be.allowsLink(dir);
            if (level != null) {
                BlockEntity other = level.getBlockEntity(npos);
                // Counts as a neighbour only when it is an item display block entity on an item
                // display block facing the same way as this one.
                if (other instanceof ItemDisplayBlockEntity o
                        && o.getBlockState().getBlock() instanceof ItemDisplayBlock
                        && o.getBlockState().getValue(ItemDisplayBlock.FACING) == face) {
                    has = true;
                    // A link needs both ends: this side allowing dir and the neighbour allowing
                    // the opposite side.
                    connected = be.allowsLink(dir) && o.allowsLink(dir.getOpposite());
                } else connected = false;
            }
            list.add(new NeighborLink(dir, keys[i], letters[i],
                    Component.translatable("gui.smartstock.item_display.face." + nameKeys[i]),
                    has, connected));
        }
        return list;
    }

    private record NeighborLink(Direction dir, String key, String letter, Component name,
                                boolean hasDisplay, boolean connected) {}

    private EditBox field(int x, int y, int w, String value, int maxLen, String hintKey, boolean title) {
        // Inset 4 px and 5 px inside the 18 px frame that renderBg draws, and unbordered because
        // that frame replaces the border.
        EditBox box = new EditBox(font, x + 4, y + 5, w - 8, 12, Component.empty());
        box.setBordered(false);
        // Typed text may not contain '§' or '&', so formatting can only come from the style
        // prefix.
        box.setFilter(s -> !s.contains("§") && !s.contains("&"));
        // Display only: the style prefix is prepended when drawing, and the box value stays the
        // plain text.
        box.setFormatter((s, first) -> DisplayTextFormat.parse(
                (title ? titleStyle : itemStyle) + s).getVisualOrderText());
        box.setTextColor(0xFFE8FAFF);
        box.setMaxLength(maxLen);
        // The value is set before the responder below is installed, so loading the stored text
        // does not send a config packet.
        box.setValue(value);
        box.setHint(Component.translatable(hintKey));
        box.setResponder(v -> sendConfig());
        addRenderableWidget(box);
        return box;
    }

    private void onFormatChanged(String value) {
        if (fixingFormat) return;
        // Strips any format codes and restores missing item placeholders. Text that is already
        // valid passes through unchanged and needs no rewrite.
        String fixed = DisplayTextFormat.ensureItemPlaceholders(DisplayTextFormat.visibleText(value));
        if (!fixed.equals(value)) {
            fixingFormat = true;
            try {
                int pos = formatBox.getCursorPosition();
                // Writing the corrected text back runs the responder with fixingFormat set, so that
                // nested call sends nothing; the corrected text is sent once, below.
                formatBox.setValue(fixed);
                // Keeps the cursor near where it was, clamped to the corrected length, and
                // collapses any selection.
                formatBox.setCursorPosition(Math.min(pos, fixed.length()));
                formatBox.setHighlightPos(formatBox.getCursorPosition());
            } finally {
                fixingFormat = false;
            }
        }
        // One send per edit, whether or not the text needed correcting.
        sendConfig();
    }

    private Button navBtn(int x, int y, Runnable action) {
        // Label left empty; the preview nav strip draws the arrows behind these buttons.
        return Button.builder(Component.empty(), b -> action.run()).bounds(x, y, NAV_BTN_W, 16).build();
    }

    /** Shifts the screen left of center to leave room for JEI on the right,
     *  while keeping room for the style panels on the left. */
    private void repositionForJei() {
        // leftPos is clamped between 230 (8 + 204 + 18, enough for a style panel on the left) and
        // the centred position. For example, if width - imageWidth is 600, preferred = 600 - 332 =
        // 268 and centred = 300, so leftPos = 268.
        int margin = 8, gap = 18, jeiReserve = 110;
        int minLeft = margin + STYLE_W + gap; // Aa panels must still fit on the left.
        int preferred = width - imageWidth - jeiReserve - STYLE_W - gap;
        leftPos = Mth.clamp(preferred, minLeft, (width - imageWidth) / 2);
    }

    private void adjustTitleScale(int d) {
        // Clamps so repeated clicks stop at the limits. Every change is sent at once.
        titleScale = Mth.clamp(titleScale + d, ItemDisplayBlockEntity.MIN_TEXT_SCALE, ItemDisplayBlockEntity.MAX_TEXT_SCALE);
        sendConfig();
    }
    private void adjustRowScale(int d) {
        rowScale = Mth.clamp(rowScale + d, ItemDisplayBlockEntity.MIN_TEXT_SCALE, ItemDisplayBlockEntity.MAX_TEXT_SCALE);
        sendConfig();
    }

    private void applyStyle(EditTarget target, char code) {
        editTarget = target;
        boolean title = target == EditTarget.TITLE;
        String style = title ? titleStyle : itemStyle;
        String newStyle;
        // A hex digit, 0-9 or a-f, sets the colour. Any other code, such as 'l' or the reset 'r',
        // goes through toggleFormat.
        if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
            newStyle = DisplayTextFormat.withColor(style, code);
        } else {
            newStyle = DisplayTextFormat.toggleFormat(style, code);
        }
        if (title) {
            titleStyle = newStyle;
            // Focus returns to the styled field so typing can continue after using the palette.
            if (titleBox != null) setFocused(titleBox);
        } else {
            itemStyle = newStyle;
            if (formatBox != null) setFocused(formatBox);
        }
        sendConfig();
    }

    private void sendConfig() {
        // Sends a full snapshot each time: the title's visible text, the format with placeholders
        // ensured, both scales, the shadow flag and both style prefixes. Both boxes must exist
        // before this runs.
        String format = DisplayTextFormat.ensureItemPlaceholders(formatBox.getValue());
        PacketDistributor.sendToServer(new ModNetworking.SetDisplayConfigPayload(
                menu.getDisplay().getBlockPos(),
                DisplayTextFormat.visibleText(titleBox.getValue()),
                format, titleScale, rowScale, textShadow,
                titleStyle, itemStyle));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int fx = leftPos + PAD;
        int fw = FIELD_W - 22;
        // The frames drawn below share their coordinates with the edit boxes and buttons placed in
        // initDisplayWidgets.
        DisplayGuiHelper.drawJarvisPanel(g, leftPos, topPos, imageWidth, imageHeight);

        DisplayGuiHelper.drawPreviewScreen(g, fx, topPos + ItemDisplayMenu.PREVIEW_TOP, FIELD_W,
                ItemDisplayMenu.PREVIEW_H);
        DisplayGuiHelper.drawField(g, fx, topPos + ItemDisplayMenu.TITLE_BOX_TOP, fw, FIELD_H);
        DisplayGuiHelper.drawField(g, fx, topPos + ItemDisplayMenu.FORMAT_BOX_TOP, fw, FIELD_H);
        int boxTop = topPos + ItemDisplayMenu.FILTER_TOP - ItemDisplayMenu.FILTER_BOX_PAD;
        // Section around the filter slots, starting FILTER_BOX_PAD above FILTER_TOP.
        DisplayGuiHelper.drawSection(g, leftPos + 6, boxTop, imageWidth - 12, ItemDisplayMenu.FILTER_BOX_H);
        int invTop = topPos + ItemDisplayMenu.PLAYER_INV_TOP - 6;
        int invH = 90;
        DisplayGuiHelper.drawSection(g, leftPos + 6, invTop,
                imageWidth - 12, invH);

        for (Slot slot : menu.slots) {
            // Skips Trash Slot's slot so it gets no frame here.
            if (isTrashSlot(slot)) continue;
            DisplayGuiHelper.drawSlotFrame(g, leftPos + slot.x, topPos + slot.y, 16);
        }
    }

    /** Trash Slot may add its own slot to the container; it is not drawn here. */
    @Override
    protected void renderSlot(GuiGraphics g, Slot slot) {
        // Skipping super leaves a trash slot undrawn.
        if (!isTrashSlot(slot)) super.renderSlot(g, slot);
    }

    private static boolean isTrashSlot(Slot slot) {
        // Identified by class-name suffix, with no compile-time reference to that mod's slot
        // class.
        return slot.getClass().getName().endsWith("TrashSlotSlot");
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super draws the background, widgets, slots and labels first. Everything after this draws
        // on top, and the tooltip comes last so nothing covers it.
        super.render(g, mouseX, mouseY, partialTick);
        // Runs after super.render, so a widget moved here shows at its new place from the next
        // frame.
        manageExternalUtilWidgets();
        // Preview content is drawn over the background and widgets.
        renderPreviewContent(g, mouseX, mouseY);
        // Pads are refreshed and laid out before renderWindows draws them, so each frame shows
        // current state at the current panel position.
        refreshFacePads();
        layoutPads();
        renderWindows(g, mouseX, mouseY, partialTick);
        Component tip = hoverTip(mouseX, mouseY);
        if (tip != null) g.renderTooltip(font, tip, mouseX, mouseY);
    }

    private void renderWindows(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Tabs are drawn even when closed. Each tab is highlighted when its panel is open, and
        // hitTab gives the hover state.
        DisplayGuiHelper.drawEdgeTab(g, font, storageTabX(), storageTabY(), TAB_W, TAB_H,
                Component.translatable("gui.smartstock.item_display.tab.storage").getString(),
                storageWin.open, hitTab(storageTabX(), storageTabY(), mouseX, mouseY));
        DisplayGuiHelper.drawEdgeTab(g, font, connectTabLeftX(), connectTabLeftY(), TAB_W, TAB_H,
                Component.translatable("gui.smartstock.item_display.tab.connect").getString(),
                connectWin.open, hitTab(connectTabLeftX(), connectTabLeftY(), mouseX, mouseY));

        if (storageWin.open) {
            storageWin.draw(g, font, Component.translatable("gui.smartstock.item_display.storage_label"));
            storagePad.render(g, font, mouseX, mouseY);
            drawStorageCaptions(g);
        }
        if (connectWin.open) {
            connectWin.draw(g, font, Component.translatable("gui.smartstock.item_display.connect_label"));
            connectPad.render(g, font, mouseX, mouseY);
            drawConnectCaptions(g);
        }
        if (titleStyleWin.open) {
            titleStyleWin.draw(g, font, Component.translatable("gui.smartstock.item_display.style_title"));
            titlePalette.render(g, mouseX, mouseY, partialTick);
            drawStyleControls(g, titleStyleWin, true, mouseX, mouseY);
        }
        if (itemStyleWin.open) {
            itemStyleWin.draw(g, font, Component.translatable("gui.smartstock.item_display.style_items"));
            itemPalette.render(g, mouseX, mouseY, partialTick);
            drawStyleControls(g, itemStyleWin, false, mouseX, mouseY);
        }
    }

    /** Formatting buttons in two columns, then the shadow toggle and the
     *  scale stepper for the title or item lines. */
    private void drawStyleControls(GuiGraphics g, FloatingPanel w, boolean title, int mx, int my) {
        // Button layout must match clickStyleControls and styleHoverTip, which recompute the same
        // rectangles through styleFmtX and styleFmtY.
        for (int i = 0; i < FMT_BTNS.length; i++) {
            int x = styleFmtX(w, i), y = styleFmtY(w, i);
            boolean hover = mx >= x && mx < x + FMT_BTN_W && my >= y && my < y + FMT_BTN_H;
            g.fill(x, y, x + FMT_BTN_W, y + FMT_BTN_H, hover ? 0xFF184860 : 0xFF0C1828);
            g.fill(x, y, x + FMT_BTN_W, y + 1, COL_ACCENT);
            g.drawCenteredString(font, Component.translatable(FMT_BTNS[i]).getString(),
                    x + FMT_BTN_W / 2, y + 4, COL_ACCENT);
        }
        // Row 3, under the three format rows: shadow toggle 80 px wide, "-" at +86, "+" at +118
        // (each 32 px), and the percentage at +154.
        int sx = w.x + 8, sy = styleRowY(w, 3);
        boolean h = mx >= sx && mx < sx + 80 && my >= sy && my < sy + 16;
        g.fill(sx, sy, sx + 80, sy + 16, h ? 0xFF184860 : 0xFF0C1828);
        g.drawCenteredString(font, Component.translatable("gui.smartstock.item_display.shadow_toggle")
                .getString() + (textShadow ? " *" : ""), sx + 40, sy + 4, textShadow ? COL_ACCENT : COL_MUTED);
        int m = sx + 86, p = sx + 118;
        drawTiny(g, m, sy, "-", mx, my);
        drawTiny(g, p, sy, "+", mx, my);
        int s = title ? titleScale : rowScale;
        g.drawString(font, s + "%", sx + 154, sy + 4, COL_MUTED, false);
    }

    private int styleFmtX(FloatingPanel w, int i) {
        // Two columns of 90 px with a 4 px gap make 184 px, centred in 204 px, so columns start at
        // w.x + 10 and w.x + 104. For example, i = 3 is column 1, row 1.
        int total = 2 * FMT_BTN_W + 4;
        int startX = w.x + (STYLE_W - total) / 2;
        return startX + (i % 2) * (FMT_BTN_W + 4);
    }

    private int styleFmtY(FloatingPanel w, int i) {
        return styleRowY(w, i / 2);
    }

    private int styleRowY(FloatingPanel w, int row) {
        // Rows start below the color palette.
        int swatchY = w.y + 22 + ColorPaletteWidget.SIZE + 8;
        return swatchY + row * (FMT_BTN_H + 2);
    }

    private int styleWinX() {
        // Style panels sit 8 px left of the main screen; repositionForJei keeps this on screen.
        return leftPos - STYLE_W - 8;
    }

    /**
     * Small 32×16 button drawn by hand. Its hover box matches the hit tests in clickStyleControls.
     */
    private void drawTiny(GuiGraphics g, int x, int y, String s, int mx, int my) {
        boolean h = mx >= x && mx < x + 32 && my >= y && my < y + 16;
        g.fill(x, y, x + 32, y + 16, h ? 0xFF184860 : 0xFF0C1828);
        g.drawCenteredString(font, s, x + 16, y + 4, COL_ACCENT);
    }

    private boolean clickStyleControls(FloatingPanel w, boolean title, double mx, double my) {
        // charAt(1) takes the code letter after '&', so "&l" passes 'l'.
        for (int i = 0; i < FMT_CODES.length; i++) {
            int x = styleFmtX(w, i), y = styleFmtY(w, i);
            if (mx >= x && mx < x + FMT_BTN_W && my >= y && my < y + FMT_BTN_H) {
                applyStyle(title ? EditTarget.TITLE : EditTarget.ITEMS, FMT_CODES[i].charAt(1));
                return true;
            }
        }
        int sx = w.x + 8, sy = styleRowY(w, 3);
        if (mx >= sx && mx < sx + 80 && my >= sy && my < sy + 16) {
            // Shadow is one flag shared by the title and item text, so either panel toggles both.
            textShadow = !textShadow;
            sendConfig();
            return true;
        }
        // "-" region from +86 to +118, next to the "+" region from +118 to +150. Each click
        // changes the scale by 10 percentage points.
        if (mx >= sx + 86 && mx < sx + 118 && my >= sy && my < sy + 16) {
            if (title) adjustTitleScale(-10); else adjustRowScale(-10);
            return true;
        }
        if (mx >= sx + 118 && mx < sx + 150 && my >= sy && my < sy + 16) {
            if (title) adjustTitleScale(10); else adjustRowScale(10);
            return true;
        }
        // Nothing hit. The caller then tries the other controls and the panel body.
        return false;
    }

    /**
     * Both tabs overlap the screen edge by 2 px. The connect tab sits 26 px (TAB_H + 4) below the
     * storage tab.
     */
    private int storageTabX() { return leftPos - TAB_W + 2; }
    private int storageTabY() { return topPos + 36; }
    private int connectTabLeftX() { return leftPos - TAB_W + 2; }
    private int connectTabLeftY() { return topPos + 36 + TAB_H + 4; }

    /**
     * Half-open bounds, so adjacent rectangles never both match.
     */
    private static boolean hitTab(int tx, int ty, double mx, double my) {
        return mx >= tx && mx < tx + TAB_W && my >= ty && my < ty + TAB_H;
    }

    /**
     * Priority order: tabs, then style button tips, then whatever cell a pad reports under the
     * cursor.
     */
    private Component hoverTip(int mouseX, int mouseY) {
        if (hitTab(storageTabX(), storageTabY(), mouseX, mouseY)) return Component.translatable("gui.smartstock.item_display.storage_label");
        if (hitTab(connectTabLeftX(), connectTabLeftY(), mouseX, mouseY)) return Component.translatable("gui.smartstock.item_display.connect_label");
        if (titleStyleWin.open) {
            Component t = styleHoverTip(titleStyleWin, mouseX, mouseY);
            if (t != null) return t;
        }
        if (itemStyleWin.open) {
            Component t = styleHoverTip(itemStyleWin, mouseX, mouseY);
            if (t != null) return t;
        }
        // Pads report a tip only for an open panel.
        if (storageWin.open && storagePad.hoverTip() != null) return storagePad.hoverTip();
        if (connectWin.open && connectPad.hoverTip() != null) return connectPad.hoverTip();
        return null;
    }

    private void drawStorageCaptions(GuiGraphics g) {
        int x = storagePad.getX(), y = storagePad.getY();
        // Step is used as the pad's row and column pitch. Top and bottom captions are centred on
        // column 1, and side captions sit beside rows 1 and 2, matching the cell grid.
        int step = 20;
        caption(g, "gui.smartstock.item_display.face.top", x + step + 9, y - 11, 0);
        caption(g, "gui.smartstock.item_display.face.bottom", x + step + 9, y + FaceConfigPad.SIZE + 2, 0);
        caption(g, "gui.smartstock.item_display.face.left", x - 3, y + step + 5, -1);
        caption(g, "gui.smartstock.item_display.face.right", x + FaceConfigPad.SIZE + 3, y + step + 5, 1);
        caption(g, "gui.smartstock.item_display.face.back", x - 3, y + 2 * step + 5, -1);
        caption(g, "gui.smartstock.item_display.face.front", x + FaceConfigPad.SIZE + 3, y + 2 * step + 5, 1);
    }

    /**
     * Four captions only, since connect cells exist just for up, down, left and right.
     */
    private void drawConnectCaptions(GuiGraphics g) {
        int x = connectPad.getX(), y = connectPad.getY();
        int step = 20;
        caption(g, "gui.smartstock.item_display.face.top", x + step + 9, y - 11, 0);
        caption(g, "gui.smartstock.item_display.face.bottom", x + step + 9, y + FaceConfigPad.SIZE + 2, 0);
        caption(g, "gui.smartstock.item_display.face.left", x - 3, y + step + 5, -1);
        caption(g, "gui.smartstock.item_display.face.right", x + FaceConfigPad.SIZE + 3, y + step + 5, 1);
    }

    private void caption(GuiGraphics g, String key, int x, int y, int align) {
        Component c = Component.translatable(key);
        int w = font.width(c);
        // align < 0 right-aligns the text to end at x, align > 0 starts it at x, and 0 centres it
        // on x.
        g.drawString(font, c, align < 0 ? x - w : (align > 0 ? x : x - w / 2), y, COL_MUTED, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button gets custom routing. Other buttons go straight to the default
        // handling.
        if (button == 0) {
            // A close box or title bar hit wins over everything else. Panels are tested in
            // panels() order, and the first match is used.
            for (FloatingPanel w : panels()) {
                if (w.closeHit(mouseX, mouseY)) {
                    w.open = false;
                    // Closing also ends any drag in progress.
                    dragging = null;
                    return true;
                }
                if (w.titleHit(mouseX, mouseY)) {
                    dragging = w;
                    dragOffX = (int) mouseX - w.x;
                    dragOffY = (int) mouseY - w.y;
                    return true;
                }
            }
            // The palette gets its click before its panel swallows it.
            if (titleStyleWin.open && titlePalette.isMouseOver(mouseX, mouseY)) {
                titlePalette.mouseClicked(mouseX, mouseY, button);
                return true;
            }
            if (itemStyleWin.open && itemPalette.isMouseOver(mouseX, mouseY)) {
                itemPalette.mouseClicked(mouseX, mouseY, button);
                return true;
            }
            if (titleStyleWin.open && clickStyleControls(titleStyleWin, true, mouseX, mouseY)) return true;
            if (itemStyleWin.open && clickStyleControls(itemStyleWin, false, mouseX, mouseY)) return true;
            if (storageWin.open && storagePad.mouseClicked(mouseX, mouseY)) return true;
            if (connectWin.open && connectPad.mouseClicked(mouseX, mouseY)) return true;
            // Panel bodies swallow clicks so widgets underneath ignore them.
            if (storageWin.contains(mouseX, mouseY) || connectWin.contains(mouseX, mouseY)
                    || titleStyleWin.contains(mouseX, mouseY) || itemStyleWin.contains(mouseX, mouseY)) return true;

            // Tabs are tested after the panel bodies, so an open panel lying over a tab blocks it.
            if (hitTab(storageTabX(), storageTabY(), mouseX, mouseY)) {
                storageWin.open = !storageWin.open;
                if (storageWin.open && !storageWin.dragged) {
                    // A panel never dragged reopens at its default spot beside its tab.
                    storageWin.place(leftPos - TAB_W - SIDE_W + 2, topPos + 28);
                }
                return true;
            }
            if (hitTab(connectTabLeftX(), connectTabLeftY(), mouseX, mouseY)) {
                toggleConnect();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void toggleConnect() {
        // Same as the storage tab: toggle, and reset the position only if the panel was never
        // dragged.
        connectWin.open = !connectWin.open;
        if (connectWin.open && !connectWin.dragged) {
            connectWin.place(leftPos - TAB_W - SIDE_W + 2, topPos + 28 + TAB_H + 8);
        }
    }

    private Component styleHoverTip(FloatingPanel w, int mx, int my) {
        // Uses the same rectangles as drawStyleControls, so the tip always matches the button
        // under the cursor.
        for (int i = 0; i < FMT_TIPS.length; i++) {
            int x = styleFmtX(w, i), y = styleFmtY(w, i);
            if (mx >= x && mx < x + FMT_BTN_W && my >= y && my < y + FMT_BTN_H) {
                return Component.translatable(FMT_TIPS[i]);
            }
        }
        return null;
    }

    private FloatingPanel[] panels() {
        // Order in which mouseClicked tests close and title hits.
        return new FloatingPanel[]{titleStyleWin, itemStyleWin, storageWin, connectWin};
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging != null && button == 0) {
            // Keeps the grab offset, so the panel moves with the cursor rather than snapping its
            // corner to it.
            dragging.x = (int) mouseX - dragOffX;
            dragging.y = (int) mouseY - dragOffY;
            // Marking the panel as dragged makes later reopenings keep this position instead of
            // the default.
            dragging.dragged = true;
            // Keeps the panel inside the screen's width and height.
            dragging.clamp(width, height);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends a drag, whichever button and wherever the cursor is.
        dragging = null;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void renderPreviewContent(GuiGraphics g, int mouseX, int mouseY) {
        int fx = leftPos + PAD;
        int base = topPos + ItemDisplayMenu.PREVIEW_TOP;
        int headerTop = base + 8;

        // Paging strip along the bottom edge of the preview.
        int navY = base + ItemDisplayMenu.PREVIEW_H - ItemDisplayMenu.PREVIEW_NAV_H;
        // Hover areas repeat the bounds of the two arrow buttons from initDisplayWidgets, so the
        // strip lights under the real buttons.
        boolean leftHover = mouseX >= fx + 3 && mouseX < fx + 3 + NAV_BTN_W
                && mouseY >= navY + 1 && mouseY < navY + ItemDisplayMenu.PREVIEW_NAV_H;
        boolean rightHover = mouseX >= fx + FIELD_W - NAV_BTN_W - 3 && mouseX < fx + FIELD_W - 3
                && mouseY >= navY + 1 && mouseY < navY + ItemDisplayMenu.PREVIEW_NAV_H;
        DisplayGuiHelper.drawPreviewNavStrip(g, font, fx, navY, FIELD_W, ItemDisplayMenu.PREVIEW_NAV_H,
                leftHover, rightHover);

        // Title with scaling.
        String titleRaw = titleBox != null ? titleBox.getValue() : menu.getDisplay().getTitle();
        Component t = DisplayTextFormat.parse(titleStyle + titleRaw);
        // A blank result after parsing falls back to the translated default title.
        if (t.getString().isBlank()) t = Component.translatable("gui.smartstock.item_display.default_title");
        float ts = titleScale / 100f;
        float rs = rowScale / 100f;
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translate then scale, so the title scales about its own centre. At titleScale 150, ts is
        // 1.5 and the text stays centred on the screen.
        pose.translate(leftPos + imageWidth / 2f, headerTop, 0);
        pose.scale(ts, ts, 1f);
        g.drawString(font, t, -font.width(t) / 2, 0, COL_ACCENT, textShadow);
        pose.popPose();

        // Item lines for the current preview page (up to 3 rows, scaled).
        String format = formatBox != null ? DisplayTextFormat.ensureItemPlaceholders(formatBox.getValue())
                : menu.getDisplay().getItemLineFormat();
        ItemStack[] samples = {
            new ItemStack(Items.DIAMOND),
            new ItemStack(Items.IRON_INGOT),
            new ItemStack(Items.GOLD_INGOT),
            new ItemStack(Items.EMERALD),
            new ItemStack(Items.COPPER_INGOT),
            new ItemStack(Items.REDSTONE)};
        // Counts are index-aligned with samples; e.g. idx 0 shows diamonds with 128.
        int[] counts = {128, 64, 32, 16, 48, 256};
        // Page p starts at sample 3p. Page 0 shows samples 0 to 2, page 1 shows 3 to 5, and the
        // loop stops once the sample array runs out.
        int start = previewPage * 3;
        int firstRowY = headerTop + 14; // Leaves room below the title.
        int limit = navY - 4; // Rows stop above the navigation strip.
        // Row spacing follows rowScale but never drops below 9 px. rs 0.5 gives 12 × 0.75 = 9, and
        // rs 2.0 gives 24.
        float rowGap = 12f * Math.max(0.75f, rs);
        for (int i = 0; i < 3; i++) {
            int idx = start + i;
            if (idx >= samples.length) break;
            float rowY = firstRowY + i * rowGap;
            // Skip rows that would overlap the navigation strip.
            if (rowY + 9f * rs > limit) break;
            // The item style prefix goes before the format, and the template is filled with the
            // sample's name and count.
            Component row = DisplayTextFormat.formatItemTemplate(itemStyle + format,
                    samples[idx].getHoverName(), counts[idx]);
            pose.pushPose();
            pose.translate(fx + 10, rowY, 0);
            pose.scale(rs, rs, 1f);
            g.drawString(font, row, 0, 0, 0xFFE8FAFF, textShadow);
            pose.popPose();
        }

        // Pagination chip.
        String pageText = (previewPage + 1) + " / 3";
        int pw = font.width(pageText);
        int px = leftPos + imageWidth / 2;
        // Centres the chip text vertically in the nav strip.
        int py = navY + (ItemDisplayMenu.PREVIEW_NAV_H - font.lineHeight) / 2;
        g.fill(px - pw / 2 - 6, py - 2, px + pw / 2 + 6, py + font.lineHeight + 2,
                0xCC061018);
        g.drawCenteredString(font, pageText, px, py, COL_ACCENT);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Labels use container-relative coordinates, with no leftPos or topPos added, because the
        // container screen draws labels in a space already shifted to the panel.
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, COL_MUTED, false);
        drawSectionLabel(g, "gui.smartstock.item_display.preview_label", ItemDisplayMenu.PREVIEW_TOP);
        drawSectionLabel(g, "gui.smartstock.item_display.title_label", ItemDisplayMenu.TITLE_BOX_TOP);
        drawSectionLabel(g, "gui.smartstock.item_display.item_style_label", ItemDisplayMenu.FORMAT_BOX_TOP);
        drawSectionLabel(g, "gui.smartstock.item_display.filter_label", ItemDisplayMenu.FILTER_TOP);
    }

    private void drawSectionLabel(GuiGraphics g, String key, int boxTop) {
        // Each label is placed by ItemDisplayMenu.labelY relative to the top of its box.
        g.drawString(font, Component.translatable(key), PAD,
                ItemDisplayMenu.labelY(boxTop), COL_MUTED, false);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // A focused box consumes every key so keys bound to closing the screen do nothing while
        // typing. 256 is GLFW's Escape, which only drops focus here.
        if (titleBox != null && titleBox.isFocused()) {
            if (keyCode == 256) { titleBox.setFocused(false); return true; }
            titleBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // Same handling for the format box, checked only when the title box is not focused.
        if (formatBox != null && formatBox.isFocused()) {
            if (keyCode == 256) { formatBox.setFocused(false); return true; }
            formatBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to whichever box is focused. The box filter then rejects '§' and
        // '&'.
        if (titleBox != null && titleBox.isFocused()) {
            return titleBox.charTyped(codePoint, modifiers);
        }
        if (formatBox != null && formatBox.isFocused()) {
            return formatBox.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }
}
