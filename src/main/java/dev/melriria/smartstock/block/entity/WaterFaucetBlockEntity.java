/*
 * Runs a wall-mounted faucet on the server that, while switched on, places water below and around
 * its spout a few cells at a time, up to a total per switch-on, and, once a nozzle item is
 * installed, stores potion effects that it applies to players standing in the stream. serverTick
 * drives everything in order: particles and sounds, the effect pulse, then halting checks (nearby
 * enabled drain, total reached), then every TICK_INTERVAL ticks a fillStep over a priority queue
 * that shares its visited set with seedScan, offer and offerNeighbor. Player actions change state
 * and then call syncToClients, which marks the entity for saving and sends an update packet. That
 * packet carries the full saved tag, which the client reads with the same loadAdditional. The scan
 * queue and all cooldowns are not saved, and loading resets them.
 */
package dev.melriria.smartstock.block.entity;

import dev.melriria.smartstock.block.ModBlockEntities;
import dev.melriria.smartstock.block.WaterFaucetBlock;
import dev.melriria.smartstock.craft.RoomWaterHelper;
import dev.melriria.smartstock.item.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class WaterFaucetBlockEntity extends BlockEntity {
    /** Ticks between faucet interactions. */
    public static final int TICK_INTERVAL = 2;
    /** Few cells per tick, so the spread is visible. */
    public static final int MAX_PLACE_PER_TICK = 2;
    /** Initial burst on switch-on (the feel of an opened tap). */
    public static final int SPOUT_BURST = 8;
    /**
     * Caps queue polls per fill step, so a long run of cells that cannot be filled ends the step
     * after 256 polls even if nothing was placed.
     */
    public static final int MAX_VISIT_PER_TICK = 256;
    /** The count is the total from switch-on to switch-off. */
    public static final int MAX_TOTAL_WATER = 96;

    /**
     * Ticks between effect pulses in applyStreamEffects; it counts every enabled server tick,
     * independent of TICK_INTERVAL.
     */
    public static final int EFFECT_INTERVAL = 40;
    /**
     * Cap on distinct effect types stored; a potion effect the faucet already holds merges into
     * the stored one instead of taking a new slot.
     */
    public static final int MAX_EFFECTS = 2;
    /**
     * Upper bound for a merged duration in mergeInfusion, 1,728,000 ticks.
     */
    public static final int MAX_STACKED_DURATION = 20 * 60 * 60 * 24;

    /** Highest block first (it leaves the spout on its way to the floor). */
    private final Queue<BlockPos> pending = new PriorityQueue<>((a, b) -> {
        // Ties on Y break by ascending X, then ascending Z, so cells in one layer come out in a
        // fixed order, e.g. (0,4,9) before (1,4,0).
        int byY = Integer.compare(b.getY(), a.getY());
        if (byY != 0) {
            return byY;
        }
        int byX = Integer.compare(a.getX(), b.getX());
        return byX != 0 ? byX : Integer.compare(a.getZ(), b.getZ());
    });
    /**
     * Packed BlockPos longs; a position enters pending at most once until clearScan, and polled
     * positions stay marked so the flood never queues them again.
     */
    private final Set<Long> visited = new HashSet<>();
    private boolean enabled = false;
    /**
     * Decremented each enabled tick; a fill step runs when it drops to zero or below, so a value
     * of 0 makes the next tick fill.
     */
    private int tickCooldown;
    /**
     * Cells placed by the latest fill step or switch-on burst; set to 0 while a drain or the total
     * cap halts filling.
     */
    private int lastPlaced;
    /** After an empty scan, it reseeds only now and then. */
    private int idleReseedCooldown;
    /**
     * Water placed since the last switch-on; every placing path checks it against MAX_TOTAL_WATER
     * first.
     */
    private int totalPlaced;
    private boolean hasAlchemyNozzle;
    private final List<MobEffectInstance> infusedEffects = new ArrayList<>();
    /**
     * -1 means no potion colour is set.
     */
    private int potionColor = -1;
    /**
     * Counts down toward the next effect pulse; zero or below means pulse on the next enabled
     * tick.
     */
    private int effectCooldown;

    public WaterFaucetBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WATER_FAUCET.get(), pos, state);
    }

    /**
     * Effects and particles run before the halting checks, so an infused stream keeps affecting
     * players even while a drain or the total cap stops filling.
     */
    public void serverTick(ServerLevel level) {
        if (!enabled) {
            clearScan();
            return;
        }
        spawnRunningEffects(level);
        applyStreamEffects(level);

        // A nearby enabled drain also clears the faucet's own waterlogged state and drops the
        // scan, so filling restarts from a fresh seed once no drain is active.
        if (RoomWaterHelper.hasEnabledDrainNearby(level, worldPosition)) {
            BlockState state = getBlockState();
            if (state.hasProperty(WaterFaucetBlock.WATERLOGGED)
                    && state.getValue(WaterFaucetBlock.WATERLOGGED)) {
                level.setBlock(worldPosition, state.setValue(WaterFaucetBlock.WATERLOGGED, false), Block.UPDATE_ALL);
            }
            clearScan();
            lastPlaced = 0;
            return;
        }
        if (totalPlaced >= MAX_TOTAL_WATER) {
            clearScan();
            lastPlaced = 0;
            return;
        }
        // Pre-decrement with TICK_INTERVAL 2: after a step the value is 2, the next tick makes it
        // 1 and returns, the tick after makes it 0 and runs a step, so filling happens every
        // second tick.
        if (--tickCooldown > 0) {
            return;
        }
        tickCooldown = TICK_INTERVAL;
        lastPlaced = fillStep(level);
        if (lastPlaced > 0) {
            idleReseedCooldown = 0;
            setChanged();
        } else if (totalPlaced < MAX_TOTAL_WATER && (pending.isEmpty() || ++idleReseedCooldown >= 4)) {
            idleReseedCooldown = 0;
            seedScan();
            setChanged();
        }
    }

    private void spawnRunningEffects(ServerLevel level) {
        // Called every enabled tick; with falling 2, the drip count is max(1, 2/3) = 1.
        spraySpout(level, 2, 1);
        // Plays the ambient water sound on roughly one tick in twelve.
        if (level.getRandom().nextInt(12) == 0) {
            level.playSound(
                    null,
                    worldPosition,
                    SoundEvents.WATER_AMBIENT,
                    SoundSource.BLOCKS,
                    0.25F,
                    1.2F
            );
        }
        if (hasInfusion()) {
            spoutPos(out -> level.sendParticles(
                    ParticleTypes.WITCH,
                    out[0],
                    out[1],
                    out[2],
                    2,
                    0.05,
                    0.02,
                    0.05,
                    0.005
            ));
        }
    }

    /**
     * falling is divided by 3 with integer division and floored at 1, so both 2 and 4 give one
     * drip particle; splash is used as the count unchanged.
     */
    private void spraySpout(ServerLevel level, int falling, int splash) {
        spoutPos(out -> {
            level.sendParticles(
                    ParticleTypes.DRIPPING_WATER,
                    out[0],
                    out[1],
                    out[2],
                    Math.max(1, falling / 3),
                    0.03,
                    0.01,
                    0.03,
                    0.0
            );
            level.sendParticles(
                    ParticleTypes.SPLASH,
                    out[0],
                    out[1] - 0.04,
                    out[2],
                    splash,
                    0.06,
                    0.02,
                    0.06,
                    0.03
            );
        });
    }

    /**
     * Converts the block-local spout offset for the current FACING into world coordinates and
     * hands them to the consumer as an {x, y, z} array.
     */
    private void spoutPos(Consumer<double[]> consumer) {
        Direction facing = getBlockState().getValue(WaterFaucetBlock.FACING);
        double[] local = WaterFaucetBlock.spoutLocal(facing);
        consumer.accept(new double[] {
                worldPosition.getX() + local[0],
                worldPosition.getY() + local[1],
                worldPosition.getZ() + local[2]
        });
    }

    /**
     * Returns early without pulsing unless both a nozzle and at least one effect are present. When
     * it runs, the cooldown counts down from EFFECT_INTERVAL; loading a potion sets it to 0, so
     * the first pulse comes on the next tick. Every living, non-spectator player inside
     * streamHitbox then receives every stored effect.
     */
    private void applyStreamEffects(ServerLevel level) {
        if (!hasInfusion()) {
            return;
        }
        if (--effectCooldown > 0) {
            return;
        }
        effectCooldown = EFFECT_INTERVAL;

        AABB column = streamHitbox();
        List<Player> players = level.getEntitiesOfClass(
                Player.class,
                column,
                p -> p.isAlive() && !p.isSpectator()
        );
        if (players.isEmpty()) {
            return;
        }

        for (Player player : players) {
            for (MobEffectInstance template : infusedEffects) {
                applyStreamEffect(player, template);
            }
        }
    }

    /** Applies like drinking a potion; instant effects use the effect's own method. */
    private static boolean applyStreamEffect(Player player, MobEffectInstance source) {
        Holder<MobEffect> effect = source.getEffect();
        MobEffect mobEffect = effect.value();
        int amplifier = source.getAmplifier();

        // Instant effects (for example healing) act at once with the player as source, indirect
        // source and target, at full strength 1.0.
        if (mobEffect.isInstantenous()) {
            mobEffect.applyInstantenousEffect(player, player, player, amplifier, 1.0);
            return true;
        }

        // The duration is floored at one tick. The three true flags make the effect ambient,
        // visible and shown as an icon.
        int potionDuration = Math.max(source.getDuration(), 1);
        MobEffectInstance current = player.getEffect(effect);
        // A player holding a stronger level is left alone: with Speed at amplifier 1 and a stream
        // at amplifier 0, nothing is applied.
        if (current != null && current.getAmplifier() > amplifier) {
            return false;
        }
        player.addEffect(new MobEffectInstance(effect, potionDuration, amplifier, true, true, true));
        return true;
    }

    /**
     * Builds a 1.1-wide box centred on the spout's x and z, running from 0.35 above the block's
     * base down to the top of the first solid block within 10 below. Example: stone three blocks
     * down gives bottom = y - 2. With no level, or no such block, bottom stays at y - 10.
     */
    private AABB streamHitbox() {
        double[] local = WaterFaucetBlock.spoutLocal(getBlockState().getValue(WaterFaucetBlock.FACING));
        double cx = worldPosition.getX() + local[0];
        double cz = worldPosition.getZ() + local[2];
        double top = worldPosition.getY() + 0.35;
        double bottom = worldPosition.getY() - 10;
        Level level = this.level;
        if (level != null) {
            for (int dy = 1; dy <= 10; dy++) {
                BlockPos p = worldPosition.below(dy);
                BlockState st = level.getBlockState(p);
                // Air, replaceable blocks and blocks without a collision shape do not end the
                // column.
                if (!st.isAir() && !st.canBeReplaced() && !st.getCollisionShape(level, p).isEmpty()) {
                    bottom = p.getY() + 1.0;
                    break;
                }
            }
        }
        double r = 0.55;
        return new AABB(cx - r, bottom, cz - r, cx + r, top, cz + r);
    }

    /**
     * Refuses with a message when a nozzle is already fitted, and returns false without a message
     * for any other item. On success it consumes one item and returns true.
     */
    public boolean tryInstallNozzle(Player player, ItemStack stack) {
        if (hasAlchemyNozzle) {
            player.displayClientMessage(
                    Component.translatable("message.smartstock.water_faucet.nozzle_already"),
                    true
            );
            return false;
        }
        if (!stack.is(ModItems.ALCHEMY_NOZZLE.get())) {
            return false;
        }
        hasAlchemyNozzle = true;
        stack.shrink(1);
        if (level != null) {
            level.playSound(
                    null,
                    worldPosition,
                    SoundEvents.ANVIL_USE,
                    SoundSource.BLOCKS,
                    0.35F,
                    1.4F
            );
        }
        player.displayClientMessage(
                Component.translatable("message.smartstock.water_faucet.nozzle_installed"),
                true
        );
        syncToClients();
        return true;
    }

    /**
     * Checks run in order: nozzle fitted, potion has effects, item is a drinkable, splash or
     * lingering potion; each failure returns false without using the item.
     */
    public boolean tryLoadPotion(Player player, ItemStack stack, InteractionHand hand) {
        if (!hasAlchemyNozzle) {
            player.displayClientMessage(
                    Component.translatable("message.smartstock.water_faucet.need_nozzle"),
                    true
            );
            return false;
        }

        PotionContents contents = stack.getOrDefault(
                DataComponents.POTION_CONTENTS,
                PotionContents.EMPTY
        );
        if (!contents.hasEffects()) {
            return false;
        }

        if (!stack.is(Items.POTION) && !stack.is(Items.SPLASH_POTION) && !stack.is(Items.LINGERING_POTION)) {
            return false;
        }

        List<MobEffectInstance> incoming = new ArrayList<>();
        contents.forEachEffect(incomingEffect -> incoming.add(new MobEffectInstance(incomingEffect)));
        if (incoming.isEmpty()) {
            return false;
        }

        // Example with Speed and Strength stored: a Speed + Regeneration potion merges Speed,
        // skips Regeneration, is consumed and shows the capped message; a Regeneration-only potion
        // adds nothing, shows the max message and is not consumed.
        int added = 0;
        int replaced = 0;
        int skipped = 0;
        for (MobEffectInstance effect : incoming) {
            int existing = indexOfEffect(effect);
            if (existing >= 0) {
                infusedEffects.set(existing, mergeInfusion(infusedEffects.get(existing), effect));
                replaced++;
                continue;
            }
            if (infusedEffects.size() >= MAX_EFFECTS) {
                skipped++;
                continue;
            }
            infusedEffects.add(new MobEffectInstance(effect));
            added++;
        }

        if (added == 0 && replaced == 0) {
            player.displayClientMessage(
                    Component.translatable("message.smartstock.water_faucet.max_effects", MAX_EFFECTS),
                    true
            );
            return false;
        }

        // The colour always comes from the most recently loaded potion, replacing any earlier one.
        potionColor = contents.getColor();
        effectCooldown = 0;

        // Creative players keep the potion. Only a drinkable potion returns a glass bottle: into
        // the emptied hand, else into the inventory, else dropped at the player. Splash and
        // lingering potions are simply used up.
        if (!player.getAbilities().instabuild) {
            boolean drinkable = stack.is(Items.POTION);
            stack.shrink(1);
            if (drinkable) {
                ItemStack empty = new ItemStack(Items.GLASS_BOTTLE);
                if (stack.isEmpty()) {
                    player.setItemInHand(hand, empty);
                } else if (!player.getInventory().add(empty)) {
                    player.drop(empty, false);
                }
            } else if (stack.isEmpty()) {
                player.setItemInHand(hand, ItemStack.EMPTY);
            }
        }

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.playSound(
                    null,
                    worldPosition,
                    SoundEvents.BREWING_STAND_BREW,
                    SoundSource.BLOCKS,
                    0.5F,
                    1.1F
            );
            Direction facing = getBlockState().getValue(WaterFaucetBlock.FACING);
            // Particles appear 0.15 from the block centre toward the facing side, near the nozzle.
            double x = worldPosition.getX() + 0.5 + facing.getStepX() * 0.15;
            double y = worldPosition.getY() + 0.34;
            double z = worldPosition.getZ() + 0.5 + facing.getStepZ() * 0.15;
            serverLevel.sendParticles(
                    ParticleTypes.WITCH,
                    x,
                    y,
                    z,
                    10,
                    0.08,
                    0.03,
                    0.08,
                    0.01
            );
        }

        // Only one message is shown: the capped notice wins over the stacked notice, which wins
        // over the plain loaded notice.
        if (skipped > 0) {
            player.displayClientMessage(
                    Component.translatable(
                            "message.smartstock.water_faucet.loaded_capped",
                            MAX_EFFECTS
                    ),
                    true
            );
        } else if (replaced > 0) {
            player.displayClientMessage(
                    Component.translatable("message.smartstock.water_faucet.potion_stacked"),
                    true
            );
        } else {
            player.displayClientMessage(
                    Component.translatable("message.smartstock.water_faucet.potion_loaded"),
                    true
            );
        }
        syncToClients();
        return true;
    }

    /**
     * Keeps the higher amplifier. Instant effects get duration 1. Other effects sum both
     * durations, each floored at 1, in long arithmetic before clamping, e.g. 3600 + 1800 = 5400
     * ticks with amplifier max(0, 1) = 1. The result takes the incoming effect's holder.
     */
    private static MobEffectInstance mergeInfusion(MobEffectInstance existing, MobEffectInstance incoming) {
        int amp = Math.max(existing.getAmplifier(), incoming.getAmplifier());
        if (incoming.getEffect().value().isInstantenous()) {
            return new MobEffectInstance(incoming.getEffect(), 1, amp, true, true, true);
        }
        long stacked = (long) Math.max(existing.getDuration(), 1) + Math.max(incoming.getDuration(), 1);
        int duration = (int) Math.min(stacked, MAX_STACKED_DURATION);
        return new MobEffectInstance(incoming.getEffect(), duration, amp, true, true, true);
    }

    /**
     * Linear search by effect type; returns -1 when the type is not stored.
     */
    private int indexOfEffect(MobEffectInstance effect) {
        for (int i = 0; i < infusedEffects.size(); i++) {
            if (infusedEffects.get(i).is(effect.getEffect())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs a milk bucket and an active infusion. It clears only the effects and colour, so the
     * nozzle stays fitted. An empty bucket goes back the same way as the glass bottle in
     * tryLoadPotion.
     */
    public boolean tryClearWithMilk(Player player, ItemStack stack, InteractionHand hand) {
        if (!stack.is(Items.MILK_BUCKET) || !hasInfusion()) {
            return false;
        }
        clearInfusion(true);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
            ItemStack bucket = new ItemStack(Items.BUCKET);
            if (stack.isEmpty()) {
                player.setItemInHand(hand, bucket);
            } else if (!player.getInventory().add(bucket)) {
                player.drop(bucket, false);
            }
        }
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.GENERIC_DRINK, SoundSource.BLOCKS, 0.4F, 1.0F);
        }
        player.displayClientMessage(
                Component.translatable("message.smartstock.water_faucet.potion_cleared"),
                true
        );
        syncToClients();
        return true;
    }

    /**
     * Resets the effect list, colour and pulse cooldown, then marks the entity for saving.
     */
    private void clearInfusion(boolean playMsg) {
        infusedEffects.clear();
        potionColor = -1;
        effectCooldown = 0;
        setChanged();
    }

    /**
     * Spawns the nozzle as an item at the block centre and clears the flag; since hasInfusion
     * needs the nozzle, any stored effects stop applying.
     */
    public void dropUpgrades(Level level, BlockPos pos) {
        if (hasAlchemyNozzle) {
            ItemStack nozzle = new ItemStack(ModItems.ALCHEMY_NOZZLE.get());
            ItemEntity entity = new ItemEntity(
                    level,
                    pos.getX() + 0.5,
                    pos.getY() + 0.5,
                    pos.getZ() + 0.5,
                    nozzle
            );
            level.addFreshEntity(entity);
            hasAlchemyNozzle = false;
        }
    }

    public boolean hasAlchemyNozzle() {
        return hasAlchemyNozzle;
    }

    public boolean hasInfusion() {
        // Both conditions are required; stored effects without a nozzle count as no infusion.
        return hasAlchemyNozzle && !infusedEffects.isEmpty();
    }

    public int getPotionColor() {
        return potionColor;
    }

    public List<MobEffectInstance> getInfusedEffects() {
        // Read-only view backed by the live list, so it reflects later changes.
        return Collections.unmodifiableList(infusedEffects);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Both directions drop the scan and zero the cooldowns. The total, the opening sound, the
     * spray and the burst run only when switching on inside a ServerLevel; switching off, or
     * switching on without a ServerLevel, plays the fill sound instead.
     */
    public void toggleEnabled() {
        enabled = !enabled;
        clearScan();
        idleReseedCooldown = 0;
        tickCooldown = 0;
        if (enabled && level instanceof ServerLevel serverLevel) {
            // Each switch-on is a new order of up to 96 in total.
            totalPlaced = 0;
            serverLevel.playSound(
                    null,
                    worldPosition,
                    SoundEvents.BUCKET_EMPTY,
                    SoundSource.BLOCKS,
                    0.4F,
                    1.1F
            );
            spraySpout(serverLevel, 4, 4);
            burstFromSpout(serverLevel);
        } else if (level != null) {
            level.playSound(
                    null,
                    worldPosition,
                    SoundEvents.BUCKET_FILL,
                    SoundSource.BLOCKS,
                    0.35F,
                    0.9F
            );
        }
        syncToClients();
    }

    /**
     * The on/off text is wrapped in the infused template if there is an infusion, else in the
     * nozzle template if a nozzle is fitted.
     */
    public Component statusMessage() {
        Component base = Component.translatable(
                enabled ? "message.smartstock.water_faucet.on" : "message.smartstock.water_faucet.off"
        );
        if (hasInfusion()) {
            return Component.translatable("message.smartstock.water_faucet.status_infused", base);
        }
        if (hasAlchemyNozzle) {
            return Component.translatable("message.smartstock.water_faucet.status_nozzle", base);
        }
        return base;
    }

    public Component infusionDetailMessage() {
        if (!hasAlchemyNozzle) {
            return Component.translatable("message.smartstock.water_faucet.need_nozzle");
        }
        if (!hasInfusion()) {
            return Component.translatable("message.smartstock.water_faucet.nozzle_empty");
        }
        return Component.translatable(
                "message.smartstock.water_faucet.infusion_ready",
                infusedEffects.size()
        );
    }

    /**
     * UPDATE_ALL notifies neighbours and sends the block to clients. Old and new states are the
     * same, so this only pushes the entity's update packet.
     */
    public void syncToClients() {
        // setChanged comes first, so the state being sent is also marked for saving.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    private void clearScan() {
        pending.clear();
        visited.clear();
    }

    /**
     * Skipped entirely next to an enabled drain. Otherwise it seeds a fresh scan, then tries each
     * of the 8 cells straight below in order; a blocked cell does not stop the lower ones from
     * being tried. tickCooldown 0 makes the next tick run a fill step.
     */
    private void burstFromSpout(ServerLevel level) {
        if (RoomWaterHelper.hasEnabledDrainNearby(level, worldPosition)) {
            return;
        }
        seedScan();
        int placed = 0;
        for (int dy = 1; dy <= SPOUT_BURST; dy++) {
            if (tryPlaceNow(level, worldPosition.below(dy))) {
                placed++;
            }
        }
        lastPlaced = placed;
        tickCooldown = 0;
        setChanged();
    }

    /**
     * Places at once after the total, loaded and fill checks; every success counts toward the
     * total, queues the cell for spreading and sprays splash particles.
     */
    private boolean tryPlaceNow(ServerLevel level, BlockPos pos) {
        if (totalPlaced >= MAX_TOTAL_WATER || !level.isLoaded(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (!RoomWaterHelper.canFaucetFill(level, worldPosition, pos, state)) {
            return false;
        }
        if (!RoomWaterHelper.placeWater(level, pos, state)) {
            return false;
        }
        totalPlaced++;
        offer(pos);
        level.sendParticles(
                ParticleTypes.SPLASH,
                pos.getX() + 0.5,
                pos.getY() + 1.0,
                pos.getZ() + 0.5,
                4,
                0.15,
                0.05,
                0.15,
                0.02
        );
        return true;
    }

    /**
     * Starts a fresh scan seeded with the column of FAUCET_Y_DOWN cells under the faucet.
     */
    private void seedScan() {
        clearScan();
        for (int dy = 1; dy <= RoomWaterHelper.FAUCET_Y_DOWN; dy++) {
            offer(worldPosition.below(dy));
        }
    }

    /**
     * Polls cells highest first until the queue empties, 2 cells are placed, 256 are polled or the
     * total is reached. Out-of-range, unloaded and wall cells are dropped without spreading. Every
     * other polled cell spreads to its neighbours, whether or not water was placed in it.
     */
    private int fillStep(ServerLevel level) {
        if (totalPlaced >= MAX_TOTAL_WATER) {
            clearScan();
            return 0;
        }
        if (pending.isEmpty()) {
            seedScan();
        }

        BlockPos origin = worldPosition;
        int placed = 0;
        int scanned = 0;

        while (!pending.isEmpty()
                && placed < MAX_PLACE_PER_TICK
                && scanned < MAX_VISIT_PER_TICK
                && totalPlaced < MAX_TOTAL_WATER) {
            BlockPos pos = pending.poll();
            scanned++;

            if (!RoomWaterHelper.inFaucetRange(origin, pos) || !level.isLoaded(pos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (RoomWaterHelper.isRoomWall(level, pos, state)) {
                continue;
            }
            if (RoomWaterHelper.canFaucetFill(level, origin, pos, state)
                    && RoomWaterHelper.placeWater(level, pos, state)) {
                placed++;
                totalPlaced++;
                level.sendParticles(
                        ParticleTypes.SPLASH,
                        pos.getX() + 0.5,
                        pos.getY() + 1.0,
                        pos.getZ() + 0.5,
                        3,
                        0.15,
                        0.05,
                        0.15,
                        0.02
                );
            }
            // Spreads down and to the four horizontal sides but never up, so the flood follows
            // water downward and across the floor.
            offerNeighbor(level, origin, pos.below());
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                offerNeighbor(level, origin, pos.relative(direction));
            }
        }

        return placed;
    }

    /**
     * Skips visited and out-of-range cells, water devices and room walls; queues the rest only if
     * fillable, already holding water, or air, so the flood can pass through existing water and
     * open space.
     */
    private void offerNeighbor(ServerLevel level, BlockPos origin, BlockPos next) {
        if (visited.contains(next.asLong()) || !RoomWaterHelper.inFaucetRange(origin, next)) {
            return;
        }
        BlockState nextState = level.getBlockState(next);
        if (RoomWaterHelper.isWaterDevice(nextState) || RoomWaterHelper.isRoomWall(level, next, nextState)) {
            return;
        }
        if (RoomWaterHelper.canFaucetFill(level, origin, next, nextState)
                || RoomWaterHelper.hasWater(nextState)
                || nextState.isAir()) {
            offer(next);
        }
    }

    private void offer(BlockPos pos) {
        // visited.add returns false for a repeat, so each position is queued at most once per
        // scan.
        if (visited.add(pos.asLong())) {
            pending.add(pos);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the switch state, counters, nozzle, colour and effects are written; scan and
        // cooldowns are rebuilt after loading.
        super.saveAdditional(tag, registries);
        tag.putBoolean("Enabled", enabled);
        tag.putInt("LastPlaced", lastPlaced);
        tag.putInt("TotalPlaced", totalPlaced);
        tag.putBoolean("HasAlchemyNozzle", hasAlchemyNozzle);
        tag.putInt("PotionColor", potionColor);

        ListTag effects = new ListTag();
        for (MobEffectInstance effect : infusedEffects) {
            effects.add(effect.save());
        }
        tag.put("InfusedEffects", effects);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        enabled = tag.getBoolean("Enabled");
        lastPlaced = tag.getInt("LastPlaced");
        // Missing keys fall back to 0 placed and colour -1.
        totalPlaced = tag.contains("TotalPlaced") ? tag.getInt("TotalPlaced") : 0;
        hasAlchemyNozzle = tag.getBoolean("HasAlchemyNozzle");
        potionColor = tag.contains("PotionColor") ? tag.getInt("PotionColor") : -1;

        infusedEffects.clear();
        // TAG_COMPOUND selects compound entries only, so entries of other types are not read.
        // Entries that load as null are skipped.
        ListTag effects = tag.getList("InfusedEffects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(effects.getCompound(i));
            if (effect != null) {
                infusedEffects.add(effect);
            }
        }

        // Resets transient state so a loaded faucet fills on its next tick and starts a fresh
        // scan.
        tickCooldown = 0;
        idleReseedCooldown = 0;
        effectCooldown = 0;
        clearScan();
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's payload comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved data, so clients see the same fields the server stores.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookup) {
        // Client updates go through loadAdditional, which also resets the scan and cooldowns.
        loadAdditional(tag, lookup);
    }

    @Override
    public void onDataPacket(
            Connection connection,
            ClientboundBlockEntityDataPacket packet,
            HolderLookup.Provider lookup
    ) {
        CompoundTag tag = packet.getTag();
        // Applies only a packet that carries a tag.
        if (tag != null) {
            handleUpdateTag(tag, lookup);
        }
    }
}
