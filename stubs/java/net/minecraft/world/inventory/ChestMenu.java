// Stand-in for Minecraft 1.21.1's ChestMenu: a chest's 27 slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class ChestMenu extends AbstractContainerMenu {
    private static final int CHEST_SLOTS = 27;

    private final ChestBlockEntity chest;

    /** The server's menu over the chest's slots; the client's (chest null) over empty ones the server's fill. */
    public ChestMenu(int containerId, Inventory inventory, ChestBlockEntity chest) {
        super(MenuType.GENERIC_9x3, containerId);
        this.chest = chest;
        ItemStackHandler items = chest == null ? new ItemStackHandler(CHEST_SLOTS) : chest.getItems();
        for (int slot = 0; slot < CHEST_SLOTS; slot++) {
            addSlot(new SlotItemHandler(items, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        }
        for (int slot = 9; slot < 36; slot++) {
            addSlot(new Slot(inventory, slot, 8 + slot % 9 * 18, 67 + slot / 9 * 18));
        }
        for (int slot = 0; slot < 9; slot++) {
            addSlot(new Slot(inventory, slot, 8 + slot * 18, 143));
        }
    }

    /** Moves a chest slot's stack into the player's inventory, or a player slot's into the chest. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < CHEST_SLOTS ? moveItemStackTo(stack, CHEST_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, CHEST_SLOTS, false);
        slot.set(stack);
        return moved ? before : ItemStack.EMPTY;
    }

    /** The chest is still in its world and the player within 8 blocks of it. */
    @Override
    public boolean stillValid(Player player) {
        if (chest == null) {
            return true;
        }
        BlockPos pos = chest.getBlockPos();
        return chest.getLevel().getBlockEntity(pos) == chest
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
