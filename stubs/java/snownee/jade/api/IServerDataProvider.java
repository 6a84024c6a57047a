// Stand-in for Jade's IServerDataProvider: writes on the server the data the client's tooltip reads.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public interface IServerDataProvider<T> {
    /** Writes into data what the client needs; the client reads it as the accessor's server data. */
    void appendServerData(CompoundTag data, T accessor);

    /** The provider's id. */
    ResourceLocation getUid();
}
