// Stand-in for ComputerCraft's PeripheralCapability: the block capability a block exposes its peripheral through.
package dan200.computercraft.api.peripheral;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class PeripheralCapability {
    private static final BlockCapability<IPeripheral, Direction> CAPABILITY =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("computercraft", "peripheral"), IPeripheral.class);

    private PeripheralCapability() {
    }

    /** The capability, with the face the computer looks at as its context. */
    public static BlockCapability<IPeripheral, Direction> get() {
        return CAPABILITY;
    }
}
