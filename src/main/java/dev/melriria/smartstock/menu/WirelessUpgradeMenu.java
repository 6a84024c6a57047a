package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;
import dev.melriria.smartstock.range.LinkRange;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Container menu for a wireless terminal's range upgrades: the origin's four upgrade slots, then
 * the player's inventory. The slots take range upgrades only, one per slot, as the upgrade handler
 * allows.
 */
public class WirelessUpgradeMenu extends AbstractContainerMenu {
	private static final int UPGRADE_X = 53;
	private static final int UPGRADE_Y = 35;
	private static final int INV_TOP = 84;
	private static final int HOTBAR_TOP = 142;

	private final WirelessTerminalBlockEntity terminal;

	public WirelessUpgradeMenu(int containerId, Inventory inventory, WirelessTerminalBlockEntity terminal) {
		super(ModMenus.WIRELESS_UPGRADES.get(), containerId);
		this.terminal = terminal;

		// The upgrade slots are added first, so menu indices 0 to 3 are the upgrades.
		// quickMoveStack relies on this order.
		for (int i = 0; i < LinkRange.UPGRADE_SLOTS; i++) {
			addSlot(new SlotItemHandler(terminal.getUpgradeHandler(), i, UPGRADE_X + i * 18, UPGRADE_Y));
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Player slots 9 to 35 are the main grid; the hotbar below uses 0 to 8.
				addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INV_TOP + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, 8 + col * 18, HOTBAR_TOP));
		}
	}

	/**
	 * Read from the terminal's upgrades each time, so it follows every change of the slots.
	 */
	public int getLinkRange() {
		return terminal.getLinkRange();
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot.hasItem()) {
			ItemStack stack = slot.getItem();
			result = stack.copy();

			int upgradeSlots = LinkRange.UPGRADE_SLOTS;
			if (index < upgradeSlots) {
				// From the upgrades into the inventory.
				if (!moveItemStackTo(stack, upgradeSlots, this.slots.size(), true)) {
					return ItemStack.EMPTY;
				}
			} else {
				// From the inventory into the first free upgrade slot that accepts it.
				if (!moveItemStackTo(stack, 0, upgradeSlots, false)) {
					return ItemStack.EMPTY;
				}
			}

			if (stack.isEmpty()) {
				slot.set(ItemStack.EMPTY);
			} else {
				slot.setChanged();
			}
		}
		return result;
	}

	/**
	 * The same reach as the wireless terminal menu: within 8 blocks of the panel's origin.
	 */
	@Override
	public boolean stillValid(Player player) {
		return terminal != null && terminal.isWithinRange(player);
	}
}
