/*
 * Drains water that is connected to this block, on the server, while an on/off flag is set. Every
 * enabled server tick, serverTick keeps the block state's ENABLED and WATERLOGGED properties in
 * line with the flag and dries the drain and the block above. It then runs a breadth-first search
 * for drainable water within RoomWaterHelper's range, removes it in priority order up to a cap,
 * and has RoomWaterHelper clear waterlogged blocks in the room. toggleEnabled flips the flag and
 * pushes it to clients. The flag and the last removal count are stored in NBT and sent in update
 * packets.
 */
package dev.melriria.smartstock.block.entity;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.block.WaterDrainBlock;
import dev.melriria.smartstock.craft.RoomWaterHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class WaterDrainBlockEntity extends BlockEntity {

    /**
     * With a value of 1 the cooldown is reset to 1 and reaches 0 on the next tick, so a drain pass
     * runs on every enabled tick.
     */
    public static final int TICK_INTERVAL = 1;
    /** Maximum number of water blocks removed in one drain pass. */
    public static final int MAX_REMOVE_PER_TICK = 512;
    /**
     * Limits how many positions findConnectedWater collects, which also limits the list that
     * drainOnce sorts.
     */
    public static final int MAX_FIND = 4096;

    private boolean enabled = false;
    /**
     * Counts down on each enabled tick. At 0, after a toggle or a load, the first decrement gives
     * -1, so the drain runs on that same tick.
     */
    private int tickCooldown;
    /**
     * Sum of the blocks drained and the waterlogged blocks cleared in the latest pass. It is saved
     * and sent to clients but not read back by the tick logic.
     */
    private int lastRemoved;
    /**
     * Advances only on ticks where water touches the drain, so the ambient splash plays on every
     * eighth such tick rather than every eighth tick.
     */
    private int contactPulse;

    public WaterDrainBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WATER_DRAIN.get(), pos, state);
    }

    /**
     * Syncing, drying and clearing the block above run on every enabled tick, before the cooldown
     * check. They run again after the pass, so both spots end the tick dry.
     */
    public void serverTick(ServerLevel level) {
        if (!enabled) {
            return;
        }
        syncEnabledState(level);
        drySelf(level);
        clearAbove(level);

        boolean touching = isTouchingWater(level);
        if (touching && ++contactPulse % 8 == 0) {
            spawnInflowAmbient(level);
        }

        if (--tickCooldown > 0) {
            return;
        }
        tickCooldown = TICK_INTERVAL;

        lastRemoved = drainOnce(level);
        lastRemoved += RoomWaterHelper.clearRoomWaterlogged(level, worldPosition, MAX_REMOVE_PER_TICK);
        drySelf(level);
        clearAbove(level);
        if (lastRemoved > 0) {
            spawnDrainEffects(level, lastRemoved);
            setChanged();
        }
    }

    /**
     * Calls setBlock only when a property actually changes, which avoids a block update every
     * tick. States without ENABLED are left alone, and WATERLOGGED is only forced off while
     * enabled.
     */
    private void syncEnabledState(ServerLevel level) {
        BlockState state = getBlockState();
        if (!state.hasProperty(WaterDrainBlock.ENABLED)) {
            return;
        }
        boolean dirty = false;
        if (state.getValue(WaterDrainBlock.ENABLED) != enabled) {
            state = state.setValue(WaterDrainBlock.ENABLED, enabled);
            dirty = true;
        }
        if (enabled && state.hasProperty(WaterDrainBlock.WATERLOGGED) && state.getValue(WaterDrainBlock.WATERLOGGED)) {
            state = state.setValue(WaterDrainBlock.WATERLOGGED, false);
            dirty = true;
        }
        if (dirty) {
            level.setBlock(worldPosition, state, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }

    private void drySelf(ServerLevel level) {
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(WaterDrainBlock.WATERLOGGED)
                && state.getValue(WaterDrainBlock.WATERLOGGED)) {
            level.setBlock(worldPosition, state.setValue(WaterDrainBlock.WATERLOGGED, false), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }

    private void clearAbove(ServerLevel level) {
        BlockPos above = worldPosition.above();
        BlockState state = level.getBlockState(above);
        if (RoomWaterHelper.needsDrain(state)) {
            RoomWaterHelper.removeWater(level, above, state, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }

    /**
     * Checks all six neighbours, up included, for any block RoomWaterHelper says needs draining.
     */
    private boolean isTouchingWater(ServerLevel level) {
        for (Direction direction : Direction.values()) {
            BlockPos p = worldPosition.relative(direction);
            if (!p.equals(worldPosition) && RoomWaterHelper.needsDrain(level.getBlockState(p))) {
                return true;
            }
        }
        return RoomWaterHelper.needsDrain(level.getBlockState(worldPosition.above()));
    }

    private int drainOnce(ServerLevel level) {
        List<BlockPos> water = findConnectedWater(level);
        if (water.isEmpty()) {
            return 0;
        }

        BlockPos origin = worldPosition;
        BlockPos above = worldPosition.above();
        // Priority is the block directly above first, then source water, then higher Y, then
        // farther from the drain. For example, two sources at Y 64 and Y 63 go 64 first, and at
        // equal Y the farther one goes first.
        water.sort(Comparator
                .comparingInt((BlockPos p) -> p.equals(above) ? 0 : 1)
                .thenComparingInt(p -> RoomWaterHelper.isSourceWater(level.getBlockState(p)) ? 0 : 1)
                .thenComparingInt(p -> -p.getY())
                .thenComparingDouble(p -> -p.distSqr(origin))
        );

        List<BlockPos> removed = new ArrayList<>(MAX_REMOVE_PER_TICK);
        for (BlockPos pos : water) {
            // Only successful removals count toward the cap. Skipped or failed positions do not
            // use it up.
            if (removed.size() >= MAX_REMOVE_PER_TICK) {
                break;
            }
            if (pos.equals(worldPosition)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!RoomWaterHelper.needsDrain(state)) {
                continue;
            }
            // Removes with UPDATE_CLIENTS only, so neighbours don't react mid-pass. Neighbour
            // updates for every removed position and its six neighbours are sent together after
            // the loop.
            if (RoomWaterHelper.removeWater(level, pos, state, Block.UPDATE_CLIENTS)) {
                removed.add(pos.immutable());
                spawnFlowParticles(level, pos);
            }
        }

        for (BlockPos pos : removed) {
            level.updateNeighborsAt(pos, Blocks.AIR);
            for (Direction direction : Direction.values()) {
                level.updateNeighborsAt(pos.relative(direction), Blocks.AIR);
            }
        }

        return removed.size();
    }

    private void spawnFlowParticles(ServerLevel level, BlockPos from) {
        Vec3 start = Vec3.atCenterOf(from);
        Vec3 end = new Vec3(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.15,
                worldPosition.getZ() + 0.5
        );
        // Five evenly spaced points (t = 0, 0.25, 0.5, 0.75, 1) from the removed block's centre to
        // just above the drain's floor draw a trail toward the drain.
        for (int i = 0; i <= 4; i++) {
            double t = i / 4.0;
            double x = start.x + (end.x - start.x) * t;
            double y = start.y + (end.y - start.y) * t;
            double z = start.z + (end.z - start.z) * t;
            level.sendParticles(ParticleTypes.SPLASH, x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private void spawnInflowAmbient(ServerLevel level) {
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 0.25;
        double z = worldPosition.getZ() + 0.5;
        level.sendParticles(ParticleTypes.SPLASH, x, y, z, 2, 0.15, 0.02, 0.15, 0.01);
    }

    /**
     * Breadth-first search seeded from the six neighbours. The seen set holds packed longs, so
     * each position is tested at most once. Each polled position is checked again for water and
     * range, because its state may have changed since it was queued.
     */
    private List<BlockPos> findConnectedWater(ServerLevel level) {
        List<BlockPos> found = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        BlockPos origin = worldPosition;

        for (Direction direction : Direction.values()) {
            enqueueIfWater(level, origin, worldPosition.relative(direction), queue, seen);
        }
        enqueueIfWater(level, origin, worldPosition.above(), queue, seen);

        // Stops when the queue empties or MAX_FIND positions are found. Anything still queued is
        // dropped for this pass.
        while (!queue.isEmpty() && found.size() < MAX_FIND) {
            BlockPos pos = queue.poll();
            if (pos.equals(worldPosition)) {
                continue;
            }
            if (!RoomWaterHelper.needsDrain(level.getBlockState(pos))) {
                continue;
            }
            if (!RoomWaterHelper.inRange(origin, pos, true, 0)) {
                continue;
            }
            found.add(pos.immutable());

            for (Direction direction : Direction.values()) {
                enqueueIfWater(level, origin, pos.relative(direction), queue, seen);
            }
        }

        return found;
    }

    private void enqueueIfWater(ServerLevel level, BlockPos origin, BlockPos pos, Queue<BlockPos> queue, Set<Long> seen) {
        // The position is marked seen before the other checks, so a position that is out of range,
        // unloaded or dry is not tested again in the same search.
        if (!seen.add(pos.asLong()) || pos.equals(worldPosition)) {
            return;
        }
        if (!RoomWaterHelper.inRange(origin, pos, true, 0)) {
            return;
        }
        // Skips unloaded positions, so the search never reaches into chunks that are not loaded.
        if (!level.isLoaded(pos)) {
            return;
        }
        if (RoomWaterHelper.needsDrain(level.getBlockState(pos))) {
            queue.add(pos.immutable());
        }
    }

    private void spawnDrainEffects(ServerLevel level, int count) {
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 0.15;
        double z = worldPosition.getZ() + 0.5;
        // Particle count is 2 plus one per eight removed blocks, capped at 12. For example, 40
        // removed gives 7, and 80 or more gives 12.
        level.sendParticles(ParticleTypes.SPLASH, x, y, z, Math.min(12, 2 + count / 8), 0.12, 0.04, 0.12, 0.02);
        // Plays the sound on roughly one pass in three, which keeps continuous draining from
        // repeating it every tick.
        if (level.getRandom().nextInt(3) == 0) {
            level.playSound(null, worldPosition, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.2F, 1.4F);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Resets the cooldown so an enabled drain acts on its next tick. Sounds and block-state
     * changes happen only on a server level, but the client sync is requested either way.
     */
    public void toggleEnabled() {
        enabled = !enabled;
        tickCooldown = 0;
        lastRemoved = 0;
        if (level instanceof ServerLevel serverLevel) {
            syncEnabledState(serverLevel);
            if (enabled) {
                drySelf(serverLevel);
                clearAbove(serverLevel);
                serverLevel.playSound(null, worldPosition, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.4F, 1.2F);
            } else {
                serverLevel.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.35F, 1.4F);
            }
        }
        syncToClients();
    }

    public Component statusMessage() {
        return Component.translatable(enabled
                ? "message.smartstock.water_drain.on"
                : "message.smartstock.water_drain.off");
    }

    /**
     * setChanged marks the entity for saving. Sending the unchanged state as both old and new
     * still makes the server push the data from getUpdatePacket to clients.
     */
    public void syncToClients() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Enabled", enabled);
        tag.putInt("LastRemoved", lastRemoved);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as false and 0, so an entity without saved data loads switched off.
        enabled = tag.getBoolean("Enabled");
        lastRemoved = tag.getInt("LastRemoved");
        tickCooldown = 0;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag reuses the full saved data, so clients receive both Enabled and
        // LastRemoved.
        return saveWithoutMetadata(registries);
    }
}
