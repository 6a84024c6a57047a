// Stand-in for Jade's BlockAccessor: the block looked at, with its level, block entity and the server's data for it.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public final class BlockAccessor {
    private final Level level;
    private final @Nullable BlockEntity blockEntity;
    private final CompoundTag serverData;

    /** The server data is the tag the server providers wrote (an empty one on the server side). */
    public BlockAccessor(Level level, @Nullable BlockEntity blockEntity, CompoundTag serverData) {
        this.level = level;
        this.blockEntity = blockEntity;
        this.serverData = serverData;
    }

    public Level getLevel() {
        return level;
    }

    public @Nullable BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
