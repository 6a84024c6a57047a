// Stand-in for Jade's tooltip: keeps the lines added, in order, so they can be read.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import snownee.jade.api.ITooltip;

public final class Tooltip implements ITooltip {
    private final List<Component> lines = new ArrayList<>();

    @Override
    public void add(Component line) {
        lines.add(line);
    }

    /** The lines added so far, in order. */
    public List<Component> getLines() {
        return List.copyOf(lines);
    }
}
