// Stand-in for Jade's IWailaCommonRegistration: where a plugin registers its server data providers.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaCommonRegistration {
    /** The provider fills the server data of blocks of the class (and its subclasses). */
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends Block> blockClass);
}
