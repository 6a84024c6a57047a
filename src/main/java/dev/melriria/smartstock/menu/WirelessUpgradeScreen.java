/*
 * Client screen for the wireless upgrade menu that paints its own frame, title bar and
 * upgrade-slot frames in code, then draws the menu's current link range and a hint as text.
 * `renderBg` draws the shapes, `render` adds the range and hint in absolute screen coordinates
 * after the base screen has drawn slots and labels, and `renderLabels` recolours the title and
 * inventory labels in frame-relative coordinates. The range value comes from `menu.getLinkRange()`
 * each frame, so it follows whatever the menu currently reports.
 */
package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.range.LinkRange;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client GUI for the wireless upgrades. Shows a row of four upgrade slots,
 * the current link range and a hint, followed by the usual player inventory.
 */
public class WirelessUpgradeScreen extends AbstractContainerScreen<WirelessUpgradeMenu> {

	// --- palette (mirrors the storage hub look) ---
	private static final int COL_BG = 0xF010141A;
	private static final int COL_PANEL = 0xF0161C24;
	private static final int COL_BORDER = 0xFF3A8A94;
	private static final int COL_HEADER = 0xFF0C1218;
	private static final int COL_ACCENT = 0xFF3CD0DA;
	private static final int COL_MUTED = 0xFF8AA0A8;
	private static final int COL_SLOT = 0xFF1A222C;

	public WirelessUpgradeScreen(WirelessUpgradeMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 176;
		this.imageHeight = 166;
		this.titleLabelX = 8;
		this.titleLabelY = 6;
		// 72 places the inventory label just above the inventory panel, which starts at y 83.
		this.inventoryLabelY = 72;
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		// Outer border + background.
		graphics.fill(leftPos - 1, topPos - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, COL_BORDER);
		graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, COL_BG);

		// Title bar.
		graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + 16, COL_HEADER);

		// Row of four upgrade slots.
		for (int i = 0; i < LinkRange.UPGRADE_SLOTS; i++) {
			// Frames start one pixel up and left of (53 + i*18, 35), so the 18-pixel frame
			// surrounds a 16-pixel item area at that point; the row length follows
			// LinkRange.UPGRADE_SLOTS.
			int x = leftPos + 53 + i * 18 - 1;
			int y = topPos + 35 - 1;
			graphics.fill(x, y, x + 18, y + 18, COL_BORDER);
			graphics.fill(x + 1, y + 1, x + 17, y + 17, COL_SLOT);
		}

		// Player inventory area.
		graphics.fill(leftPos + 7, topPos + 83, leftPos + imageWidth - 7, topPos + imageHeight - 5, COL_PANEL);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Text is drawn after the super call so it lands on top of the background; the hint at y
		// 56 sits below the slot row, whose frames end at 35 - 1 + 18 = 52.
		super.render(graphics, mouseX, mouseY, partialTick);
		graphics.drawString(font, Component.translatable("gui.smartstock.wireless_upgrades.range",
				menu.getLinkRange()), leftPos + 8, topPos + 20, COL_MUTED, false);
		graphics.drawString(font, Component.translatable("gui.smartstock.wireless_upgrades.hint"),
				leftPos + 8, topPos + 56, COL_MUTED, false);
		renderTooltip(graphics, mouseX, mouseY);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.drawString(font, title, titleLabelX, titleLabelY, COL_ACCENT, false);
		graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, COL_MUTED, false);
	}
}
