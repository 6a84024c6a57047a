// Stand-in for Jade's client registration: keeps the tooltip components per block class, in order.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaClientRegistration;

public final class WailaClientRegistration implements IWailaClientRegistration {
    private final Map<Class<? extends Block>, List<IBlockComponentProvider>> components = new LinkedHashMap<>();

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
    }

    /** The components for the block: those registered for its class or a class it extends. */
    public List<IBlockComponentProvider> getBlockComponents(Block block) {
        List<IBlockComponentProvider> found = new ArrayList<>();
        for (Map.Entry<Class<? extends Block>, List<IBlockComponentProvider>> entry : components.entrySet()) {
            if (entry.getKey().isInstance(block)) {
                found.addAll(entry.getValue());
            }
        }
        return found;
    }
}
