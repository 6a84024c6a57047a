package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Container menu backing the storage hub. It exposes the hub's 9-slot inventory
 * as a real container, synced data slots for the status readouts, and the
 * player's own inventory.
 *
 * <p>
 * Shift-click semantics: items shift OUT of the hub into the player inventory,
 * and from the player inventory INTO the hub.
 */
public class StorageHubMenu extends AbstractContainerMenu {

	public static final int HUB_SLOT_X = 8;
	public static final int HUB_SLOT_Y = 92;
	public static final int INV_TOP = 130;
	public static final int HOTBAR_TOP = 188;

	private final StorageHubBlockEntity hub;
	private final ContainerData data;

	public StorageHubMenu(int containerId, Inventory inventory, StorageHubBlockEntity hub) {
		super(ModMenus.STORAGE_HUB.get(), containerId);
		this.hub = hub;
		this.data = hub.createMenuData();
		// Registers the hub's four values for server-to-client sync. The getters below read
		// indices 0 to 3.
		addDataSlots(data);

		// 9 buffer slots.
		ItemStackHandler handler = hub.getInventory();
		// The hub slots are added first, so menu indices 0 to 8 are the hub buffer. quickMoveStack
		// relies on this order.
		for (int col = 0; col < StorageHubBlockEntity.SLOT_COUNT; col++) {
			addSlot(new SlotItemHandler(handler, col, HUB_SLOT_X + col * 18, HUB_SLOT_Y));
		}
		// Player inventory (3 rows + hotbar).
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Main inventory rows use player slots 9 to 35, for example row 1, col 0 gives 0 +
				// 9 + 9 = 18. The hotbar below uses slots 0 to 8.
				addSlot(new Slot(inventory, col + row * 9 + 9,
						8 + col * 18, INV_TOP + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, 8 + col * 18, HOTBAR_TOP));
		}
	}

	public StorageHubBlockEntity getHub() {
		return hub;
	}

	public boolean isEnabled() {
		// Only 1 reads as on. Any other synced value reads as off.
		return data.get(StorageHubBlockEntity.DATA_ENABLED) == 1;
	}

	public boolean isAutoConsolidate() {
		return data.get(StorageHubBlockEntity.DATA_AUTO) == 1;
	}

	public int getLinkCount() {
		return data.get(StorageHubBlockEntity.DATA_LINKS);
	}

	public int getLastMovedCount() {
		return data.get(StorageHubBlockEntity.DATA_LAST_MOVE);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot.hasItem()) {
			ItemStack stack = slot.getItem();
			result = stack.copy();

			// Must equal the number of hub slots added first in the constructor.
			int hubSlots = StorageHubBlockEntity.SLOT_COUNT;
			if (index < hubSlots) {
				// From hub into inventory.
				if (!moveItemStackTo(stack, hubSlots, this.slots.size(), true)) {
					return ItemStack.EMPTY;
				}
			} else {
				// From inventory into hub buffer.
				if (!moveItemStackTo(stack, 0, hubSlots, false)) {
					return ItemStack.EMPTY;
				}
			}

			// A fully moved stack is replaced with EMPTY rather than left as a zero-count stack.
			if (stack.isEmpty()) {
				slot.set(ItemStack.EMPTY);
			} else {
				slot.setChanged();
			}
		}
		// EMPTY (nothing to move, or nothing fitted) ends the shift-click. Otherwise this is a
		// copy of the stack taken before the move.
		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		// The same 8-block rule (64 squared) from the block centre as the stock terminal.
		return hub != null && player.distanceToSqr(
				hub.getBlockPos().getX() + 0.5,
				hub.getBlockPos().getY() + 0.5,
				hub.getBlockPos().getZ() + 0.5) <= 64.0;
	}
}
