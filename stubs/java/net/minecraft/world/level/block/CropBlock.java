// Stand-in for Minecraft 1.21.1's CropBlock: a crop that grows through ages 0 to 7 and drops its harvest when mature.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    private final Supplier<Item> harvest;

    public CropBlock(Supplier<Item> harvest, Properties properties) {
        super(properties);
        this.harvest = harvest;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    public IntegerProperty getAgeProperty() {
        return AGE;
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(BlockState state) {
        return state.getValue(getAgeProperty());
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(getAgeProperty(), age);
    }

    public boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    /** A mature crop gives its harvest and a seed; a young one only its seed. */
    @Override
    protected List<ItemStack> getDrops(BlockState state) {
        ItemStack seed = new ItemStack(asItem());
        return isMaxAge(state) ? List.of(new ItemStack(harvest.get()), seed) : List.of(seed);
    }
}
