/*
 * Container behind the crop farmer screen. It holds no farmer item slots, only the player's
 * inventory and hotbar, and exposes the farmer's settings and status as integers from the block
 * entity's menu data. Each getter reads one index named by a CropFarmerBlockEntity constant, and
 * the flag getters treat 1 as true. Because the data slots are registered with the container, the
 * client copy reflects the server's values.
 */
package dev.melriria.smartstock.menu;

import dev.melriria.smartstock.block.entity.CropFarmerBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CropFarmerMenu extends AbstractContainerMenu {
    private final CropFarmerBlockEntity farmer;
    private final ContainerData data;

    public CropFarmerMenu(int containerId, Inventory inventory, CropFarmerBlockEntity farmer) {
        super(ModMenus.CROP_FARMER.get(), containerId);
        this.farmer = farmer;
        this.data = farmer.createMenuData();
        // Registering the data slots makes the container sync these integers to the client; every
        // getter below reads this synced copy.
        addDataSlots(this.data);

        int x = 8;
        int y = 140;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices 9..35 are the three main rows, 18 pixels per slot, starting at
                // y 140 below the status area.
                addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // Hotbar indices 0..8 sit at y 198, leaving a 4-pixel gap after the third main row,
            // which ends at y 194.
            addSlot(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }

    public CropFarmerBlockEntity getFarmer() {
        return farmer;
    }

    public boolean isEnabled() {
        return data.get(CropFarmerBlockEntity.DATA_ENABLED) == 1;
    }

    public int getRedstoneMode() {
        return data.get(CropFarmerBlockEntity.DATA_REDSTONE);
    }

    public int getRadius() {
        return data.get(CropFarmerBlockEntity.DATA_RADIUS);
    }

    public int getLinkCount() {
        return data.get(CropFarmerBlockEntity.DATA_LINKS);
    }

    public boolean isActive() {
        return data.get(CropFarmerBlockEntity.DATA_ACTIVE) == 1;
    }

    public boolean isShowRadiusPreview() {
        return data.get(CropFarmerBlockEntity.DATA_SHOW_RADIUS) == 1;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing, since the menu has no farmer slot to move items into.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the screen stays open only while the player is within 8 blocks of
        // the block's centre.
        return farmer != null
                && player.distanceToSqr(farmer.getBlockPos().getX() + 0.5D,
                        farmer.getBlockPos().getY() + 0.5D,
                        farmer.getBlockPos().getZ() + 0.5D) <= 64.0D;
    }
}
