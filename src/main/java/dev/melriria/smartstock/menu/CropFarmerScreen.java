/*
 * Client screen for the crop farmer: a 200x222 panel with a 2x2 grid of control buttons, a status
 * box and the player inventory. Each button only sends an action code from 0 to 3 with the
 * farmer's position to the server. Button labels and status text are rebuilt every frame from the
 * menu's synced data, so they follow the server's state. While the screen is open, its farmer's
 * position is kept in a static field that other client code can read through getPreviewFarmerPos.
 */
package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.FarmerRedstoneMode;
import dev.melriria.smartstock.craft.StorageLinkHelper;
import dev.melriria.smartstock.network.ModNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class CropFarmerScreen extends AbstractContainerScreen<CropFarmerMenu> {
    private static final int PANEL_W = 200;
    private static final int PANEL_H = 222;
    private static final int PAD = 8;
    private static final int BTN_W = 88;
    private static final int BTN_H = 18;
    private static final int BTN_GAP = 4;
    private static final int BTN_TOP = 30;
    private static final int STATUS_TOP = 88;
    private static final int STATUS_H = 34;
    /**
     * Text width inside the side padding: 200 - 2*8 = 184 pixels.
     */
    private static final int TEXT_W = PANEL_W - PAD * 2;

    private static final int COL_BG = 0xF010141A;
    private static final int COL_PANEL = 0xF0161C24;
    private static final int COL_BORDER = 0xFF3A8A94;
    private static final int COL_BORDER_DIM = 0xFF2A4A52;
    private static final int COL_HEADER = 0xFF0C1218;
    private static final int COL_ACCENT = 0xFF3CD0DA;
    private static final int COL_MUTED = 0xFF8AA0A8;
    private static final int COL_ON = 0xFF45D06A;
    private static final int COL_OFF = 0xFFD04545;

    /** Client-only: position of the farmer whose screen is currently open. */
    @Nullable
    private static BlockPos previewFarmerPos;

    /**
     * Null when no farmer screen is open. The field is static, so every screen instance in the
     * client shares one value.
     */
    @Nullable
    public static BlockPos getPreviewFarmerPos() {
        return previewFarmerPos;
    }

    private Button toggleButton;
    private Button redstoneButton;
    private Button radiusButton;
    private Button showRadiusButton;

    public CropFarmerScreen(CropFarmerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        // Puts the inventory label at y 128, just above the main inventory rows that the menu
        // places at y 140.
        this.inventoryLabelY = 128;
    }

    @Override
    protected void init() {
        super.init();
        // Reset on every init, including re-inits after a window resize, so the position stays set
        // while this screen is shown.
        previewFarmerPos = menu.getFarmer().getBlockPos();
        int bx = leftPos + PAD;
        int y = topPos + BTN_TOP;
        // The grid's columns are 92 pixels apart (88 + 4) and its rows 22 apart (18 + 4). Codes 0
        // to 3 pair with the toggle, redstone, radius and preview buttons in that order.
        toggleButton = addControlButton(bx, y, 0);
        redstoneButton = addControlButton(bx + BTN_W + BTN_GAP, y, 1);
        radiusButton = addControlButton(bx, y + BTN_H + BTN_GAP, 2);
        showRadiusButton = addControlButton(bx + BTN_W + BTN_GAP, y + BTN_H + BTN_GAP, 3);
        // Buttons are created with empty text, so labels are filled here before the first frame is
        // drawn.
        refreshButtons();
    }

    private Button addControlButton(int x, int y, int action) {
        Button button = Button.builder(Component.empty(), btn -> sendControl(action))
                .bounds(x, y, BTN_W, BTN_H)
                .build();
        addRenderableWidget(button);
        return button;
    }

    @Override
    public void removed() {
        super.removed();
        // Clears the shared position only if it still points at this farmer, so a position set
        // meanwhile by a screen for another farmer is kept.
        if (previewFarmerPos != null && previewFarmerPos.equals(menu.getFarmer().getBlockPos())) {
            previewFarmerPos = null;
        }
    }

    private void sendControl(int action) {
        PacketDistributor.sendToServer(
                new ModNetworking.FarmerControlPayload(menu.getFarmer().getBlockPos(), action));
    }

    private void refreshButtons() {
        toggleButton.setMessage(Component.translatable(
                menu.isEnabled()
                        ? "gui.smartstock.crop_farmer.btn_on"
                        : "gui.smartstock.crop_farmer.btn_off"));

        // fromOrdinal turns the synced integer back into a mode, and the mode's serialized name
        // completes the short label key.
        FarmerRedstoneMode mode = FarmerRedstoneMode.fromOrdinal(menu.getRedstoneMode());
        redstoneButton.setMessage(Component.translatable(
                "gui.smartstock.crop_farmer.redstone_short." + mode.getSerializedName()));

        // The radius is passed as a translation argument, so the language file decides how the
        // number is shown.
        radiusButton.setMessage(Component.translatable(
                "gui.smartstock.crop_farmer.radius_short", menu.getRadius()));

        showRadiusButton.setMessage(Component.translatable(
                menu.isShowRadiusPreview()
                        ? "gui.smartstock.crop_farmer.radius_show_on"
                        : "gui.smartstock.crop_farmer.radius_show_off"));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The border colour is filled one pixel outside the panel and the body drawn over it,
        // leaving a 1-pixel outline. The header band covers rows 1..16, with a dim divider on row
        // 17.
        graphics.fill(leftPos - 1, topPos - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, COL_BORDER);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, COL_BG);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + 17, COL_HEADER);
        graphics.fill(leftPos + 1, topPos + 17, leftPos + imageWidth - 1, topPos + 18, COL_BORDER_DIM);

        // The status box spans y 87..123 relative to the panel: a 1-pixel dim frame around the
        // 88..122 area, then the panel colour inside it.
        int panelLeft = leftPos + PAD - 1;
        int panelTop = topPos + STATUS_TOP - 1;
        int panelRight = leftPos + imageWidth - PAD + 1;
        int panelBottom = topPos + STATUS_TOP + STATUS_H + 1;
        graphics.fill(panelLeft, panelTop, panelRight, panelBottom, COL_BORDER_DIM);
        graphics.fill(panelLeft + 1, panelTop + 1, panelRight - 1, panelBottom - 1, COL_PANEL);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Runs after super.render has drawn the widgets, so a label change becomes visible on the
        // following frame.
        refreshButtons();
        int textX = leftPos + PAD;
        int textY = topPos + STATUS_TOP + 6;
        int statusColor = menu.isActive() ? COL_ON : COL_OFF;

        // The scissor clips both status lines to the inside of the status box, in addition to the
        // width cut in drawClippedLine.
        graphics.enableScissor(textX, topPos + STATUS_TOP + 1, textX + TEXT_W, topPos + STATUS_TOP + STATUS_H);
        drawClippedLine(graphics,
                Component.translatable(menu.isActive()
                        ? "gui.smartstock.crop_farmer.running"
                        : "gui.smartstock.crop_farmer.paused"),
                textX, textY, TEXT_W, statusColor);

        // The second line sits 11 pixels lower and shows the link count against the
        // MAX_FARMER_LINKS limit.
        drawClippedLine(graphics,
                Component.translatable("gui.smartstock.crop_farmer.links", menu.getLinkCount(),
                        StorageLinkHelper.MAX_FARMER_LINKS),
                textX, textY + 11, TEXT_W, COL_MUTED);
        graphics.disableScissor();

        if (isHoveringStatusPanel(mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("gui.smartstock.crop_farmer.linking_hint"),
                    mouseX, mouseY);
        }
        renderTooltip(graphics, mouseX, mouseY);
    }

    private boolean isHoveringStatusPanel(int mouseX, int mouseY) {
        // Uses the status area without its frame: x 8..191 and y 88..121 relative to the panel.
        return mouseX >= leftPos + PAD && mouseX < leftPos + imageWidth - PAD
                && mouseY >= topPos + STATUS_TOP && mouseY < topPos + STATUS_TOP + STATUS_H;
    }

    private void drawClippedLine(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        String plain = text.getString();
        // First cuts to the full width less a 4-pixel margin. If anything was cut, the text is cut
        // again to leave room for the ellipsis plus 2 pixels, so text and '…' together still fit.
        // Only the plain string is drawn, so any styling on the component is dropped.
        String clipped = font.plainSubstrByWidth(plain, maxWidth - 4);
        if (clipped.length() < plain.length()) {
            clipped = font.plainSubstrByWidth(plain, maxWidth - font.width("…") - 2) + "…";
        }
        graphics.drawString(font, clipped, x, y, color, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's top-left corner, unlike the absolute
        // positions used in render.
        graphics.drawString(font, title, titleLabelX, titleLabelY, COL_ACCENT, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, COL_MUTED, false);
        // Section headings at y 20 sit just above the first button row at y 30.
        graphics.drawString(font, Component.translatable("gui.smartstock.crop_farmer.section_power"),
                PAD, 20, COL_MUTED, false);
        // PAD + BTN_W + BTN_GAP = 100 lines up with the second button column.
        graphics.drawString(font, Component.translatable("gui.smartstock.crop_farmer.section_area"),
                PAD + BTN_W + BTN_GAP, 20, COL_MUTED, false);
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Adds button tooltips after the standard slot tooltip. The redstone tooltip uses the long
        // key, while the button label uses the short one.
        super.renderTooltip(graphics, mouseX, mouseY);
        if (redstoneButton.isHovered()) {
            FarmerRedstoneMode mode = FarmerRedstoneMode.fromOrdinal(menu.getRedstoneMode());
            graphics.renderTooltip(font,
                    Component.translatable("gui.smartstock.crop_farmer.redstone." + mode.getSerializedName()),
                    mouseX, mouseY);
        }
        if (showRadiusButton.isHovered()) {
            // The hint text depends on whether the preview is on, so it changes as soon as the
            // synced flag does.
            graphics.renderTooltip(font,
                    Component.translatable(menu.isShowRadiusPreview()
                            ? "gui.smartstock.crop_farmer.radius_show_hint_on"
                            : "gui.smartstock.crop_farmer.radius_show_hint_off"),
                    mouseX, mouseY);
        }
    }
}
