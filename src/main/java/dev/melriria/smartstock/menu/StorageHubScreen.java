/*
 * Client screen for the storage hub: it paints its own panels and slot frames in code (no
 * texture), draws live status text from the menu's synced data, and turns its two buttons into
 * control packets for the server. The buttons never change local state; the server applies the
 * action and the menu's data slots carry the new state back. Because `refreshButtons` runs in
 * `init` and again on every `render`, the button labels and colours track that synced state one
 * frame after it arrives.
 */
package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;
import dev.melriria.smartstock.craft.StorageLinkHelper;
import dev.melriria.smartstock.network.ModNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client GUI for the storage hub.
 *
 * <p>
 * Layout: the ON/OFF and auto-consolidate toggle buttons, a status panel with
 * a read-out of linked-storage count and last distribution cycle, and the
 * 9-slot buffer row. Player inventory sits below.
 */
public class StorageHubScreen extends AbstractContainerScreen<StorageHubMenu> {

	// --- layout constants (must match StorageHubMenu slot positions) ---
	private static final int PAD = 8;

	/**
	 * Two 78-wide buttons with a 4 gap span 160 pixels, so starting at PAD 8 they end at 168,
	 * exactly imageWidth minus PAD.
	 */
	private static final int BTN_W = 78;
	private static final int BTN_H = 18;
	private static final int BTN_GAP = 4;
	private static final int BTN_TOP = 22;

	/**
	 * The status panel runs from y 46 to 74 inside the frame, below the button row, which ends at
	 * 22 + 18 = 40.
	 */
	private static final int STATUS_TOP = 46;
	private static final int STATUS_H = 28;

	private static final int BUFFER_LABEL_Y = 80;
	/**
	 * Screen slot frames must sit at the menu's slot coordinates, so this copies the menu constant
	 * rather than repeating the number.
	 */
	private static final int HUB_SLOT_Y = StorageHubMenu.HUB_SLOT_Y; // 92
	private static final int INV_PANEL_TOP = 122;

	// --- palette ---
	private static final int COL_BG = 0xF010141A;
	private static final int COL_PANEL = 0xF0161C24;
	private static final int COL_BORDER = 0xFF3A8A94;
	private static final int COL_BORDER_DIM = 0xFF2A4A52;
	private static final int COL_HEADER = 0xFF0C1218;
	private static final int COL_ACCENT = 0xFF3CD0DA; // soft teal
	private static final int COL_MUTED = 0xFF8AA0A8;
	private static final int COL_SLOT = 0xFF1A222C;
	private static final int COL_SLOT_INNER = 0xFF121820;
	private static final int COL_ON = 0xFF45D06A;
	private static final int COL_OFF = 0xFFD04545;
	private static final int COL_TEXT = 0xFFE8F4F6;

	private Button toggleButton;
	private Button autoButton;

	public StorageHubScreen(StorageHubMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 176;
		this.imageHeight = 214;
		this.titleLabelX = PAD;
		this.titleLabelY = 6;
		this.inventoryLabelX = PAD;
		// This puts the inventory label at 122 - 14 = 108, above the panel that starts at 121.
		this.inventoryLabelY = INV_PANEL_TOP - 14;
	}

	@Override
	protected void init() {
		super.init();
		int bx = leftPos + PAD;
		int y = topPos + BTN_TOP;

		// Action 0 toggles the hub on/off, action 1 toggles auto-consolidate.
		toggleButton = Button.builder(Component.empty(), btn ->
				sendControl(0))
				.bounds(bx, y, BTN_W, BTN_H).build();
		autoButton = Button.builder(Component.empty(), btn ->
				sendControl(1))
				.bounds(bx + BTN_W + BTN_GAP, y, BTN_W, BTN_H).build();

		addRenderableWidget(toggleButton);
		addRenderableWidget(autoButton);
		refreshButtons();
	}

	/**
	 * Sends only the hub's block position and the action index; the server decides what the action
	 * does and what the resulting state is.
	 */
	private void sendControl(int action) {
		PacketDistributor.sendToServer(new ModNetworking.HubControlPayload(
				menu.getHub().getBlockPos(), action));
	}

	/**
	 * Reads the menu's synced flags, so it must run after each sync to stay current; `render`
	 * calls it every frame for that reason.
	 */
	private void refreshButtons() {
		toggleButton.setMessage(Component.translatable(menu.isEnabled()
				? "gui.smartstock.storage_hub.btn_on"
				: "gui.smartstock.storage_hub.btn_off"));
		autoButton.setMessage(Component.translatable(menu.isAutoConsolidate()
				? "gui.smartstock.storage_hub.btn_auto_on"
				: "gui.smartstock.storage_hub.btn_auto_off"));
		toggleButton.setFGColor(menu.isEnabled() ? COL_ON : COL_OFF);
		autoButton.setFGColor(menu.isAutoConsolidate() ? COL_ACCENT : COL_MUTED);
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		// Outer border + background.
		graphics.fill(leftPos - 1, topPos - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, COL_BORDER);
		graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, COL_BG);

		// Title bar.
		graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + 17, COL_HEADER);
		graphics.fill(leftPos + 1, topPos + 17, leftPos + imageWidth - 1, topPos + 18, COL_BORDER_DIM);

		// --- status panel ---
		int spL = leftPos + PAD - 1;
		// The status border grows one pixel on each side, from leftPos+7 to leftPos+169 and from
		// topPos+45 to topPos+75, and the inner fill sits one pixel inside that.
		int spT = topPos + STATUS_TOP - 1;
		int spR = leftPos + imageWidth - PAD + 1;
		int spB = topPos + STATUS_TOP + STATUS_H + 1;
		graphics.fill(spL, spT, spR, spB, COL_BORDER_DIM);
		graphics.fill(spL + 1, spT + 1, spR - 1, spB - 1, COL_PANEL);
		// Power stripe on the status panel — reflects current ON state.
		graphics.fill(spL + 1, spT + 1, spL + 3, spB - 1, menu.isEnabled() ? COL_ON : COL_OFF);

		// --- buffer row slots (9) ---
		int hubLeft = leftPos + StorageHubMenu.HUB_SLOT_X - 1;
		int hubTop = topPos + StorageHubMenu.HUB_SLOT_Y - 1;
		// The right edge is the first slot's x plus SLOT_COUNT slots of 18 pixels, plus one pixel
		// of border.
		int hubRight = leftPos + StorageHubMenu.HUB_SLOT_X + StorageHubBlockEntity.SLOT_COUNT * 18 + 1;
		int hubBottom = topPos + StorageHubMenu.HUB_SLOT_Y + 18 + 1;
		graphics.fill(hubLeft, hubTop, hubRight, hubBottom, COL_BORDER_DIM);
		graphics.fill(hubLeft + 1, hubTop + 1, hubRight - 1, hubBottom - 1, COL_PANEL);
		for (int i = 0; i < StorageHubBlockEntity.SLOT_COUNT; i++) {
			drawSlot(graphics, leftPos + StorageHubMenu.HUB_SLOT_X + i * 18,
					topPos + StorageHubMenu.HUB_SLOT_Y);
		}

		// --- player inventory ---
		int invL = leftPos + PAD - 1;
		int invT = topPos + INV_PANEL_TOP - 1;
		int invR = leftPos + imageWidth - PAD + 1;
		// The panel ends at topPos + 214 - 8 + 1 = 207, just below the hotbar frames at 188 to
		// 206.
		int invB = topPos + imageHeight - PAD + 1;
		graphics.fill(invL, invT, invR, invB, COL_BORDER_DIM);
		graphics.fill(invL + 1, invT + 1, invR - 1, invB - 1, COL_PANEL);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				drawSlot(graphics, leftPos + PAD + col * 18,
						topPos + StorageHubMenu.INV_TOP + row * 18);
			}
		}
		for (int col = 0; col < 9; col++) {
			drawSlot(graphics, leftPos + PAD + col * 18,
					topPos + StorageHubMenu.HOTBAR_TOP);
		}
	}

	/**
	 * Each frame is three nested 18-pixel fills: a 1-pixel border, a slot fill, then a 14-pixel
	 * inner fill 2 pixels in.
	 */
	private void drawSlot(GuiGraphics graphics, int x, int y) {
		graphics.fill(x, y, x + 18, y + 18, COL_BORDER_DIM);
		graphics.fill(x + 1, y + 1, x + 17, y + 17, COL_SLOT);
		graphics.fill(x + 2, y + 2, x + 16, y + 16, COL_SLOT_INNER);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		refreshButtons();

		// Text starts 6 pixels in from PAD, which clears the 2-pixel power stripe on the panel's
		// left edge.
		int textX = leftPos + PAD + 6;
		int textY = topPos + STATUS_TOP + 6;
		// Linked-storage read-out.
		int pillColor = menu.isEnabled() ? COL_ON : COL_OFF;
		graphics.drawString(font, Component.translatable("gui.smartstock.storage_hub.links",
				menu.getLinkCount(), StorageLinkHelper.MAX_HUB_LINKS), textX, textY, pillColor, false);
		// Last cycle moved.
		Component moved = menu.getLastMovedCount() > 0
				? Component.translatable("gui.smartstock.storage_hub.moved", menu.getLastMovedCount())
				: Component.translatable("gui.smartstock.storage_hub.status_idle");
		// Any value of zero or below falls through to the idle text rather than a moved count.
		graphics.drawString(font, moved, textX, textY + 11, COL_MUTED, false);

		// Tooltips are drawn last so they appear over the buttons, slots and status text.
		renderTooltip(graphics, mouseX, mouseY);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		// The base screen shifts drawing by leftPos/topPos before calling this, so these
		// coordinates are relative to the frame, unlike those in `render`.
		graphics.drawString(font, this.title, titleLabelX, titleLabelY, COL_ACCENT, false);
		graphics.drawString(font, Component.translatable("gui.smartstock.storage_hub.buffer_label"),
				PAD, BUFFER_LABEL_Y, COL_MUTED, false);
		graphics.drawString(font, this.playerInventoryTitle, inventoryLabelX, inventoryLabelY, COL_TEXT, false);
	}

	@Override
	protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
		// The super call draws the hovered slot's item tooltip; the extra tooltips below cover
		// widgets and regions the base screen does not know about.
		super.renderTooltip(graphics, mouseX, mouseY);
		if (toggleButton.isHovered()) {
			graphics.renderTooltip(font, Component.translatable(menu.isEnabled()
					? "gui.smartstock.storage_hub.enabled_on"
					: "gui.smartstock.storage_hub.enabled_off"), mouseX, mouseY);
		}
		if (autoButton.isHovered()) {
			graphics.renderTooltip(font, Component.translatable(
					"gui.smartstock.storage_hub.duplicate_hint"), mouseX, mouseY);
		}
		if (isHoveringStatusPanel(mouseX, mouseY)) {
			graphics.renderTooltip(font, Component.translatable(
					"gui.smartstock.storage_hub.linking_hint"), mouseX, mouseY);
		}
	}

	/**
	 * Half-open bounds on the panel interior, excluding its 1-pixel border: x from leftPos+8 up to
	 * leftPos+168, y from topPos+46 up to topPos+74.
	 */
	private boolean isHoveringStatusPanel(int mouseX, int mouseY) {
		return mouseX >= leftPos + PAD && mouseX < leftPos + imageWidth - PAD
				&& mouseY >= topPos + STATUS_TOP
				&& mouseY < topPos + STATUS_TOP + STATUS_H;
	}
}
