// Stand-in for Jade's IBlockComponentProvider: adds lines to the tooltip of a block looked at.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.config.IPluginConfig;

public interface IBlockComponentProvider {
    /** Adds the block's lines to the tooltip. */
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);

    /** The provider's id, also its config key. */
    ResourceLocation getUid();
}
