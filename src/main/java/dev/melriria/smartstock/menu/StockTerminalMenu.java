package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;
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
 * Container menu backing the stock terminal. Slot-free: it holds the craft,
 * withdraw and deposit option lists for the terminal.
 *
 * <p>
 * Each list is revision-stamped so callers can tell when it was replaced.
 */
public class StockTerminalMenu extends AbstractContainerMenu {
	private final StockTerminalBlockEntity terminal;
	private final List<CraftOption> options = new ArrayList<>();
	private final List<WithdrawOption> withdrawOptions = new ArrayList<>();
	private final List<WithdrawOption> depositOptions = new ArrayList<>();
	private int revision = 0;
	private int withdrawRevision = 0;
	private int depositRevision = 0;

	public StockTerminalMenu(int containerId, Inventory inventory, StockTerminalBlockEntity terminal) {
		super(ModMenus.STOCK_TERMINAL.get(), containerId);
		this.terminal = terminal;
	}

	public StockTerminalBlockEntity getTerminal() {
		return terminal;
	}

	public List<CraftOption> getOptions() {
		// Returns a read-only view of the live list, not a copy, so a held reference shows later
		// applyOptions calls; check getRevision to see that it changed.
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
		// Bumps on every call, even when the contents match, so callers should compare against the
		// last revision they saw.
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
		// The menu has no slots, so shift-click never moves anything.
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player player) {
		// 64.0 is a squared distance, measured from the block centre (+0.5), so the menu stays
		// open within 8 blocks.
		return terminal != null && player.distanceToSqr(
				terminal.getBlockPos().getX() + 0.5,
				terminal.getBlockPos().getY() + 0.5,
				terminal.getBlockPos().getZ() + 0.5) <= 64.0;
	}
}
