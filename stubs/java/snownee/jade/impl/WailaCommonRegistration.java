// Stand-in for Jade's common registration: keeps the server data providers per block class, in order.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaCommonRegistration;

public final class WailaCommonRegistration implements IWailaCommonRegistration {
    private final Map<Class<? extends Block>, List<IServerDataProvider<BlockAccessor>>> providers = new LinkedHashMap<>();

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends Block> blockClass) {
        providers.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
    }

    /** The providers for the block: those registered for its class or a class it extends. */
    public List<IServerDataProvider<BlockAccessor>> getBlockDataProviders(Block block) {
        List<IServerDataProvider<BlockAccessor>> found = new ArrayList<>();
        for (Map.Entry<Class<? extends Block>, List<IServerDataProvider<BlockAccessor>>> entry : providers.entrySet()) {
            if (entry.getKey().isInstance(block)) {
                found.addAll(entry.getValue());
            }
        }
        return found;
    }
}
