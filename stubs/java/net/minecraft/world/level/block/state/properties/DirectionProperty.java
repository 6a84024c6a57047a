// Stand-in for Minecraft 1.21.1's DirectionProperty: a block state property over directions.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public final class DirectionProperty extends EnumProperty<Direction> {
    private DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class, values);
    }

    /**
     * Keeps the plane's iteration order; Minecraft's filters Direction.values(), keeping the
     * enum's order.
     */
    public static DirectionProperty create(String name, Direction.Plane plane) {
        List<Direction> values = new java.util.ArrayList<>();
        plane.forEach(values::add);
        return new DirectionProperty(name, values);
    }
}
