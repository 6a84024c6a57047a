package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;
import dev.melriria.smartstock.craft.CraftOption;
import dev.melriria.smartstock.craft.WithdrawOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Container menu backing the wireless terminal. Mirrors
 * {@link StockTerminalMenu}'s slot-free design: it holds the craft, withdraw
 * and deposit option lists for the terminal.
 *
 * <p>Each list is revision-stamped so callers can tell when it was replaced.
 * The menu stays valid while the player is within the terminal's range.
 */
public class WirelessTerminalMenu extends AbstractContainerMenu {
	private final WirelessTerminalBlockEntity terminal;
	private final List<CraftOption> options = new ArrayList<>();
	private final List<WithdrawOption> withdrawOptions = new ArrayList<>();
	private final List<WithdrawOption> depositOptions = new ArrayList<>();
	private int revision = 0;
	private int withdrawRevision = 0;
	private int depositRevision = 0;

	public WirelessTerminalMenu(int containerId, Inventory inventory,
			WirelessTerminalBlockEntity terminal) {
		super(ModMenus.WIRELESS_TERMINAL.get(), containerId);
		this.terminal = terminal;
	}

	public WirelessTerminalBlockEntity getTerminal() {
		return terminal;
	}

	public List<CraftOption> getOptions() {
		// Returns a read-only view of the live list, not a copy; use getRevision to detect
		// replacement.
		return Collections.unmodifiableList(options);
	}

	public List<WithdrawOption> getWithdrawOptions() {
		return Collections.unmodifiableList(withdrawOptions);
	}

	public List<WithdrawOption> getDepositOptions() {
		return Collections.unmodifiableList(depositOptions);
	}

	/** Replaces the option list and bumps the revision. */
	public void applyOptions(List<CraftOption> newOptions) {
		// The list is cleared before newOptions is read, so passing this menu's own getOptions()
		// view would leave it empty.
		options.clear();
		options.addAll(newOptions);
		// Bumps even when the contents are unchanged, so callers compare against the last revision
		// they saw.
		revision++;
	}

	/** Replaces the withdraw list and bumps its revision. */
	public void applyWithdrawOptions(List<WithdrawOption> newOptions) {
		withdrawOptions.clear();
		withdrawOptions.addAll(newOptions);
		withdrawRevision++;
	}

	/** Replaces the deposit list and bumps its revision. */
	public void applyDepositOptions(List<WithdrawOption> newOptions) {
		depositOptions.clear();
		depositOptions.addAll(newOptions);
		depositRevision++;
	}

	public int getRevision() {
		return revision;
	}

	public int getWithdrawRevision() {
		return withdrawRevision;
	}

	public int getDepositRevision() {
		return depositRevision;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// No slots — nothing to move.
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player player) {
		// Unlike the stock terminal's fixed 8-block check, the allowed distance is left to the
		// terminal's own range check. A null terminal closes the menu.
		return terminal != null && terminal.isWithinRange(player);
	}
}
