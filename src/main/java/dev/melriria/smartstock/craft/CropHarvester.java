/*
 * Each tick first gathers the output inventories, then harvests every ready block in a square of
 * columns around the center, then sweeps dropped item entities in a matching box into those
 * inventories. A ready crop, berry bush, nether wart, cocoa or pitcher crop has its age reset in
 * place, and any other ready block is removed. Either way the drops are spawned as item entities,
 * which the same tick's sweep can then store. A block counts as ready by a fixed age for its type,
 * by cave vine berries, by a generic "age" property at its maximum, or by the farmer_harvestable
 * tag.
 */
package dev.melriria.smartstock.craft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Harvests mature crops inside the farmer worked area and deposits results into linked storage.
 */
public final class CropHarvester {

    /**
     * These are the bounds used by clampRadius, and harvestArea, collectItems and getHarvestBounds
     * all clamp before use.
     */
    public static final int MIN_RADIUS = 2;
    public static final int MAX_RADIUS = 8;
    public static final int DEFAULT_RADIUS = 4;

    /**
     * Blocks in this tag are harvested even when they aren't a known crop type, but any "age"
     * property they have must be at its maximum.
     */
    public static final TagKey<Block> FARMER_HARVESTABLE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("smartstock", "farmer_harvestable"));

    /**
     * The loot calculation uses this tool, so drops are worked out as if the block were mined with
     * a diamond pickaxe.
     */
    private static final ItemStack HARVEST_TOOL = new ItemStack(Items.DIAMOND_PICKAXE);

    private CropHarvester() {}

    /**
     * Harvests crops and collects nearby dropped items into the given storage inventories.
     * Returns the number of blocks harvested plus the number of item entities collected from.
     */
    public static int tick(ServerLevel level, BlockPos center, int radius, List<BlockPos> linkedStorage) {
        // The outputs are gathered before harvesting, and the harvest spawns item entities that
        // collectItems then moves into these inventories in the same tick.
        List<IItemHandler> outputs = collectOutputInventories(level, center, linkedStorage);
        int harvested = harvestArea(level, center, radius);
        harvested += collectItems(level, center, radius, outputs);
        return harvested;
    }

    public static int harvestArea(ServerLevel level, BlockPos center, int radius) {
        int harvested = 0;
        // The radius is clamped to 2..8, so 20 becomes 8 and gives a 17 by 17 square of columns.
        int r = clampRadius(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Each column covers 5 layers, from 3 below to 1 above the center.
                for (int dy = -3; dy <= 1; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // The block at the center itself is never harvested.
                    if (pos.equals(center)) {
                        continue;
                    }
                    if (harvestAt(level, pos)) {
                        harvested++;
                    }
                }
            }
        }
        return harvested;
    }

    public static int collectItems(ServerLevel level,
                                   BlockPos center,
                                   int radius,
                                   List<IItemHandler> outputs) {
        int collected = 0;
        // Horizontally the box reaches half a block past the harvest columns on each side;
        // vertically it reaches 3 blocks from the center block, down to the lowest harvested layer.
        double range = clampRadius(radius) + 0.5;
        AABB box = new AABB(center).inflate(range, 3.0, range);
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, box, Entity::isAlive);
        for (ItemEntity entity : items) {
            ItemStack stack = entity.getItem();
            // With no outputs, every entity is skipped and the method returns 0.
            if (stack.isEmpty() || outputs.isEmpty()) {
                continue;
            }
            int before = stack.getCount();
            ItemStack remainder = StorageItemAccess.insertIntoInventoriesReturning(outputs, stack);
            // This counts entities that gave up at least one item, not items moved. An entity that
            // was only partly inserted counts once and keeps the remainder.
            if (remainder.getCount() < before) {
                collected++;
            }
            if (remainder.isEmpty()) {
                entity.discard();
            } else {
                entity.setItem(remainder);
            }
        }
        return collected;
    }

    private static boolean harvestAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!isHarvestable(state)) {
            return false;
        }

        Block block = state.getBlock();
        BlockEntity blockEntity = level.getBlockEntity(pos);

        // Replantable crops are reset to their starting age instead of being broken.
        if (shouldRegrow(state, block)) {
            // The drops are taken from the mature state before the reset, since after it the block
            // holds the young state.
            List<ItemStack> drops = Block.getDrops(state, level, pos, blockEntity, null, HARVEST_TOOL);
            applyRegrow(level, pos, state, block);
            spawnDrops(level, pos, drops);
            return true;
        }

        List<ItemStack> drops = Block.getDrops(state, level, pos, blockEntity, null, HARVEST_TOOL);
        // removeBlock spawns no items, so the drops worked out above are spawned by hand.
        level.removeBlock(pos, false);
        if (drops.isEmpty()) {
            // When the loot list comes back empty, dropResources is called with the same state,
            // block entity and tool instead.
            Block.dropResources(state, level, pos, blockEntity, null, HARVEST_TOOL);
        } else {
            spawnDrops(level, pos, drops);
        }
        return true;
    }

    private static void spawnDrops(ServerLevel level, BlockPos pos, List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            if (!drop.isEmpty()) {
                Block.popResource(level, pos, drop);
            }
        }
    }

    private static boolean shouldRegrow(BlockState state, Block block) {
        return block instanceof CropBlock
                || block instanceof SweetBerryBushBlock
                || block instanceof NetherWartBlock
                || block instanceof CocoaBlock
                || state.is(Blocks.PITCHER_CROP);
    }

    /**
     * UPDATE_ALL notifies neighbours and sends the change to clients.
     */
    private static void applyRegrow(ServerLevel level, BlockPos pos, BlockState state, Block block) {
        // The branches follow the same checks as shouldRegrow. The sweet berry bush is set back to
        // age 1, and the others go back to age 0.
        if (block instanceof CropBlock crop) {
            level.setBlock(pos, crop.getStateForAge(0), Block.UPDATE_ALL);
            return;
        }
        if (block instanceof SweetBerryBushBlock) {
            level.setBlock(pos, state.setValue(SweetBerryBushBlock.AGE, 1), Block.UPDATE_ALL);
            return;
        }
        if (block instanceof NetherWartBlock) {
            level.setBlock(pos, state.setValue(NetherWartBlock.AGE, 0), Block.UPDATE_ALL);
            return;
        }
        if (block instanceof CocoaBlock) {
            level.setBlock(pos, state.setValue(CocoaBlock.AGE, 0), Block.UPDATE_ALL);
            return;
        }
        if (state.is(Blocks.PITCHER_CROP)) {
            level.setBlock(pos, state.setValue(PitcherCropBlock.AGE, 0), Block.UPDATE_ALL);
        }
    }

    /**
     * A known crop type must be mature. Failing that, a block in the tag qualifies when it has no
     * "age" property or its age is at the maximum.
     */
    public static boolean isHarvestable(BlockState state) {
        if (state.isAir()) {
            return false;
        }
        if (isMatureCrop(state)) {
            return true;
        }
        if (state.is(FARMER_HARVESTABLE)) {
            IntegerProperty age = findAgeProperty(state);
            if (age != null) {
                return state.getValue(age) >= getMaxAge(age);
            }
            return true;
        }
        return false;
    }

    /**
     * Each type has its own threshold: a crop block uses isMaxAge, the berry bush and nether wart
     * need age 3, cocoa needs 2 and the pitcher crop 4. Cave vines need berries. Any other block
     * with an integer "age" property must be at that property's largest value.
     */
    public static boolean isMatureCrop(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof CropBlock crop) {
            return crop.isMaxAge(state);
        }
        if (block instanceof SweetBerryBushBlock) {
            return state.getValue(SweetBerryBushBlock.AGE) >= 3;
        }
        if (block instanceof NetherWartBlock) {
            return state.getValue(NetherWartBlock.AGE) >= 3;
        }
        if (block instanceof CocoaBlock) {
            return state.getValue(CocoaBlock.AGE) >= 2;
        }
        if (state.is(Blocks.PITCHER_CROP)) {
            return state.getValue(PitcherCropBlock.AGE) >= 4;
        }
        if (state.is(Blocks.CAVE_VINES) || state.is(Blocks.CAVE_VINES_PLANT)) {
            return state.hasProperty(CaveVines.BERRIES) && state.getValue(CaveVines.BERRIES);
        }
        IntegerProperty age = findAgeProperty(state);
        if (age != null) {
            return state.getValue(age) >= getMaxAge(age);
        }
        return false;
    }

    private static IntegerProperty findAgeProperty(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            // Only an integer property named exactly "age" matches, and the first one found is
            // returned; null means there is none.
            if (property instanceof IntegerProperty intProp && property.getName().equals("age")) {
                return intProp;
            }
        }
        return null;
    }

    /**
     * Takes the largest allowed value, so an age property of 0..7 gives 7; a property with no
     * values would give 0.
     */
    private static int getMaxAge(IntegerProperty age) {
        int max = 0;
        for (int value : age.getPossibleValues()) {
            max = Math.max(max, value);
        }
        return max;
    }

    public static int clampRadius(int radius) {
        return Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
    }

    /**
     * The box covers harvestArea's columns in whole blocks. The max corner adds 1 so the farthest
     * blocks are inside. With the center at Y 64, it runs from 61 up to 66, the top of the block 1
     * above.
     */
    public static AABB getHarvestBounds(BlockPos center, int radius) {
        int r = clampRadius(radius);
        return new AABB(
                center.getX() - r,
                center.getY() - 3,
                center.getZ() - r,
                center.getX() + r + 1,
                center.getY() + 2,
                center.getZ() + r + 1);
    }

    /**
     * The farmer's own position is added first, then each linked storage in list order. Positions
     * that aren't loaded are skipped rather than loaded.
     */
    public static List<IItemHandler> collectOutputInventories(Level level, BlockPos farmerPos, List<BlockPos> linkedStorage) {
        List<IItemHandler> handlers = new ArrayList<>();
        StorageLinkHelper.collectInventoriesAt(level, farmerPos, handlers);
        for (BlockPos storage : linkedStorage) {
            if (level.isLoaded(storage)) {
                StorageLinkHelper.collectInventoriesAt(level, storage, handlers);
            }
        }
        return handlers;
    }
}
