/*
 * Holds a fixed per-tier multiplier on a single-stack item; it is set at construction and read
 * through getStorageMultiplier.
 */
package dev.melriria.smartstock.item;

import net.minecraft.world.item.Item;

/**
 * Range upgrade item carrying a storage multiplier.
 */
public class RangeUpgradeItem extends Item {

    private final int storageMultiplier;

    public RangeUpgradeItem(int storageMultiplier, Properties properties) {
        super(properties.stacksTo(1));
        this.storageMultiplier = storageMultiplier;
    }

    public int getStorageMultiplier() {
        return storageMultiplier;
    }
}
