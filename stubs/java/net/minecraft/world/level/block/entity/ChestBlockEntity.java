// Stand-in for Minecraft 1.21.1's ChestBlockEntity: 27 slots of up to 64 items.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ChestBlockEntity extends BlockEntity {
    public static final BlockEntityType<ChestBlockEntity> TYPE = BlockEntityType.Builder
            .of(ChestBlockEntity::new, net.minecraft.world.level.block.Blocks.CHEST).build(null);

    private final ItemStackHandler items = new ItemStackHandler(27) {
        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /** The chest's slots, which the host exposes as its item handler. */
    public ItemStackHandler getItems() {
        return items;
    }
}
