// Stand-in for ComputerCraft's IPeripheral: a block seen by computers, with a type name and its @LuaFunction methods.
package dan200.computercraft.api.peripheral;

import org.jetbrains.annotations.Nullable;

public interface IPeripheral {
    /** The name computers find the peripheral by. */
    String getType();

    /** Whether other is the same peripheral as this one. */
    boolean equals(@Nullable IPeripheral other);
}
