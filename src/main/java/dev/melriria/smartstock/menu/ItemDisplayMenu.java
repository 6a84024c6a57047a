package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Slot order is 12 ghost filters (0..11), then 27 inventory, then 9 hotbar; clicked() and
 * quickMoveStack() depend on the filters coming first.
 */
public class ItemDisplayMenu extends AbstractContainerMenu {
    public static final int PANEL_W = 250;

    // Shared vertical layout.
    public static final int SLOT = 18;
    public static final int FIELD_H = SLOT;        // editable boxes match the slot height
    public static final int LABEL_H = 12;          // field label sits this far above its box
    public static final int GAP = 8;               // consistent spacing between elements

    public static final int PREVIEW_TOP = 28;      // preview band starts here, under the title
    public static final int PREVIEW_H = 62;        // height of the preview band
    public static final int PREVIEW_NAV_H = SLOT;  // next/prev row under the preview: one button slot tall

    // Configurable text blocks.
    public static final int TITLE_BOX_TOP = 110;
    public static final int FORMAT_BOX_TOP = 148;

    public static final int STYLE_BTN = SLOT;
    public static final int FILTER_COLS = 4;       // ghost-filter grid columns
    public static final int FILTER_ROWS = 3;       // ghost-filter grid rows
    public static final int FILTER_LEFT = 89;      // left edge of the chest-style ghost-filter grid
    public static final int FILTER_BOX_PAD = 8;    // padding around the filter grid
    public static final int FILTER_BOX_H = FILTER_ROWS * SLOT + 2 * FILTER_BOX_PAD; // 70
    public static final int FILTER_TOP = 186;

    public static final int INV_COLS = 9;
    /**
     * 9 * 18 = 162, and (250 - 162) / 2 = 44.
     */
    public static final int INV_LEFT = 44;         // (PANEL_W - INV_COLS*SLOT)/2 -> centered
    public static final int PLAYER_INV_TOP = 268;
    public static final int HOTBAR_TOP = 330;
    public static final int UTIL_BTN = SLOT;
    public static final int UTIL_TOP = HOTBAR_TOP; // 330
    public static final int SORT_LEFT = 210;

    private final ItemDisplayBlockEntity display;

    public ItemDisplayMenu(int containerId, Inventory inventory, ItemDisplayBlockEntity display) {
        super(ModMenus.ITEM_DISPLAY.get(), containerId);
        this.display = display;

        // Filter slots edit the origin entity's item handler, not this block's own.
        var handler = display.getOriginEntity().getDisplayItems();
        for (int row = 0; row < FILTER_ROWS; row++) {
            for (int col = 0; col < FILTER_COLS; col++) {
                // Handler indices 0..11 are row-major, so the handler needs at least 12 slots.
                addSlot(new FilterGhostSlot(handler, col + row * FILTER_COLS,
                        FILTER_LEFT + col * SLOT, FILTER_TOP + row * SLOT));
            }
        }
        addPlayerInventory(inventory, INV_LEFT, PLAYER_INV_TOP);
        addPlayerHotbar(inventory, INV_LEFT, HOTBAR_TOP);
    }

    public ItemDisplayBlockEntity getDisplay() {
        return display;
    }

    /** Y of a field's label, which renders just above that field's box. */
    public static int labelY(int boxTop) {
        // e.g. TITLE_BOX_TOP 110 gives a label at 95.
        return boxTop - LABEL_H - 3;
    }

    private static final int FILTER_COUNT = FILTER_COLS * FILTER_ROWS; // 12

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Ghost-filter slots: clicking copies the carried item's type into the slot (a ghost, never
        // lifted away). Right-click or an empty cursor clears the slot.
        if (slotId >= 0 && slotId < FILTER_COUNT) {
            Slot slot = this.slots.get(slotId);
            ItemStack carried = this.getCarried();
            // Every click type on a filter slot ends here, so pickup, swap and throw never reach
            // vanilla logic; the carried stack is never changed.
            if (button == 1 || carried.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.set(carried.copyWithCount(1));
            }
            slot.setChanged();
            // Pushes the ghost change to the client right away.
            broadcastChanges();
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Filter slots are ghosts: shift-click clears them. Other slots fill the first empty ghost with a 1-copy.
        Slot slot = this.slots.get(index);
        // Shift-clicking a filter slot just clears it.
        if (index < FILTER_COUNT) {
            slot.set(ItemStack.EMPTY);
            slot.setChanged();
            return ItemStack.EMPTY;
        }
        // The source stack is untouched; duplicates are allowed, and when all 12 filters are full
        // nothing happens.
        if (slot.hasItem()) {
            var ghost = slot.getItem().copyWithCount(1);
            for (int i = 0; i < FILTER_COUNT; i++) {
                if (this.slots.get(i).getItem().isEmpty()) {
                    this.slots.get(i).set(ghost);
                    this.slots.get(i).setChanged();
                    break;
                }
            }
        }
        // Returning EMPTY ends vanilla's quick-move loop after one pass.
        return ItemStack.EMPTY;
    }

    /**
     * A double-click gathers from the inventory slots only; a ghost filter hands out nothing and
     * keeps its item.
     */
    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return !(slot instanceof FilterGhostSlot) && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public boolean stillValid(Player player) {
        return display != null && player.distanceToSqr(
                display.getBlockPos().getX() + 0.5D,
                display.getBlockPos().getY() + 0.5D,
                display.getBlockPos().getZ() + 0.5D) <= 64.0D;
    }

    /**
     * Ghost-filter slot: stores a single-item copy of whatever is inserted, and removing from it
     * clears the slot without handing out an item.
     */
    private static final class FilterGhostSlot extends SlotItemHandler {
        FilterGhostSlot(ItemStackHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Empty stacks are refused; clearing goes through safeInsert() and remove().
            return !stack.isEmpty();
        }

        @Override
        public ItemStack safeInsert(ItemStack stack, int increment) {
            if (stack.isEmpty()) {
                set(ItemStack.EMPTY);
            } else if (mayPlace(stack)) {
                set(stack.copyWithCount(1));
            }
            // The caller keeps its whole stack, so inserting never consumes items.
            return stack;
        }

        @Override
        public ItemStack remove(int amount) {
            set(ItemStack.EMPTY);
            // Taking from a ghost hands out nothing, so no items can be created here.
            return ItemStack.EMPTY;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 1;
        }
    }

    private void addPlayerInventory(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9..35 are the main grid; 0..8 are the hotbar.
                addSlot(new Slot(inventory, col + row * 9 + 9, left + col * SLOT, top + row * SLOT));
            }
        }
    }

    private void addPlayerHotbar(Inventory inventory, int left, int top) {
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, left + col * SLOT, top));
        }
    }
}
