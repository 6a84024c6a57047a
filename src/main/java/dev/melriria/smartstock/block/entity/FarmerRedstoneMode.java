/*
 * Redstone behaviours for the crop farmer, saved by lower-case name and stepped through in
 * declaration order.
 */
package dev.melriria.smartstock.block.entity;

import net.minecraft.util.StringRepresentable;

public enum FarmerRedstoneMode implements StringRepresentable {
    IGNORE("ignore"),
    PAUSE_WHEN_POWERED("pause_when_powered"),
    RUN_WHEN_POWERED("run_when_powered");

    private final String name;

    FarmerRedstoneMode(String name) {
        this.name = name;
    }

    public FarmerRedstoneMode next() {
        // Wraps from RUN_WHEN_POWERED back to IGNORE.
        return values()[(ordinal() + 1) % values().length];
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public static FarmerRedstoneMode fromOrdinal(int ordinal) {
        FarmerRedstoneMode[] values = values();
        // Out-of-range ordinals give IGNORE.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : IGNORE;
    }
}
