/*
 * Gathers scattered copies of each item kind (same item and components) among a hub's linked
 * storage positions into one target per kind. consolidate first empties the hub's buffer into
 * positions that already hold each buffered kind. It then scans every loaded source, and for each
 * kind found at two or more positions it picks a target and pulls from the sources shouldDrain
 * allows. moveStack pushes items into the target's handlers, spills overflow into the buffer and
 * returns whatever fits nowhere to its slot, and a final flush retries the buffer.
 */
package dev.melriria.smartstock.craft;

import dev.melriria.smartstock.block.StorageHubBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class StorageConsolidator {

    /**
     * Item budget per consolidate call, counted in single items rather than stacks.
     */
    public static final int MAX_MOVES_PER_TICK = 256;
    public static final int TICK_INTERVAL = 10;

    private StorageConsolidator() {
    }

    /**
     * Returns the number of items moved, including buffer flushes. An empty source list returns 0
     * without touching the buffer. A single source only gets the buffer flushed, since there is
     * nothing to merge.
     */
    public static int consolidate(ServerLevel level, BlockPos hubPos, ItemStackHandler buffer, List<BlockPos> sources) {
        if (sources.isEmpty()) {
            return 0;
        }

        int moved = flushBuffer(level, hubPos, buffer, sources);
        if (sources.size() < 2) {
            return moved;
        }
        if (moved >= MAX_MOVES_PER_TICK) {
            return moved;
        }

        // Kinds appear in discovery order, which follows the order of sources, so earlier kinds
        // use up the budget first.
        List<ItemPresence> presences = scanPresences(level, hubPos, sources);
        for (ItemPresence presence : presences) {
            if (presence.vaultCount() < 2) {
                continue;
            }
            if (moved >= MAX_MOVES_PER_TICK) {
                break;
            }

            BlockPos targetPos = pickTargetVault(level, presence, sources);
            if (targetPos == null) {
                continue;
            }
            // Counts are the snapshot from the scan and are not updated as items arrive at the
            // target.
            int targetCount = presence.countAt(targetPos);
            boolean targetCompact = StorageLinkHelper.isCompactSink(level, targetPos);

            List<IItemHandler> targetHandlers = collectLinkedHandlers(level, hubPos, targetPos);
            if (targetHandlers.isEmpty()) {
                continue;
            }

            for (BlockPos sourcePos : sources) {
                if (sourcePos.equals(targetPos) || !level.isLoaded(sourcePos) || moved >= MAX_MOVES_PER_TICK) {
                    continue;
                }
                int sourceCount = presence.countAt(sourcePos);
                if (!shouldDrain(level, sourcePos, targetCompact, sourceCount, targetCount)) {
                    continue;
                }
                List<IItemHandler> sourceHandlers = collectLinkedHandlers(level, hubPos, sourcePos);
                for (IItemHandler source : sourceHandlers) {
                    // The buffer is never treated as a source, even if a position exposes it.
                    if (source == buffer) {
                        continue;
                    }
                    for (int slot = 0; slot < source.getSlots() && moved < MAX_MOVES_PER_TICK; slot++) {
                        ItemStack stack = source.getStackInSlot(slot);
                        if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, presence.representative())) {
                            continue;
                        }
                        // Passing the remaining budget keeps moveStack from pushing the call past
                        // MAX_MOVES_PER_TICK.
                        moved += moveStack(buffer, source, slot, targetHandlers, MAX_MOVES_PER_TICK - moved);
                    }
                }
            }
        }

        return moved + flushBuffer(level, hubPos, buffer, sources);
    }

    /**
     * Moves one slot of the snapshot kind in chunks of at most one stack and at most maxMove. For
     * example, 100 items in a slot with a max stack of 64 and a budget of 256 move as 64, then 36.
     * Only items that left the source are counted. If the targets take 40 of a 64 chunk and the
     * buffer takes 10, the other 14 go back to the slot, 50 is added and the loop stops.
     */
    private static int moveStack(
            ItemStackHandler buffer,
            IItemHandler source,
            int slot,
            List<IItemHandler> targetHandlers,
            int maxMove
    ) {
        if (maxMove <= 0) {
            return 0;
        }
        int moved = 0;
        // Copied so the kind check still compares against the original once extraction empties or
        // shrinks the slot.
        ItemStack kind = source.getStackInSlot(slot).copy();
        while (moved < maxMove) {
            ItemStack original = source.getStackInSlot(slot);
            // A handler can refill an emptied slot with another item; that one stays.
            if (original.isEmpty() || !ItemStack.isSameItemSameComponents(original, kind)) {
                break;
            }

            // A slot may report more than one stack's worth, so each chunk is capped at the stack
            // size.
            int chunkBudget = Math.min(original.getCount(), original.getMaxStackSize());
            chunkBudget = Math.min(chunkBudget, maxMove - moved);
            int extracted = StorageItemAccess.extractFromSlot(source, slot, chunkBudget);
            // Stops when nothing can be extracted, so the loop ends even if the slot still shows
            // items.
            if (extracted <= 0) {
                break;
            }

            ItemStack push = original.copyWithCount(extracted);
            ItemStack remainder = StorageItemAccess.insertIntoInventoriesReturning(targetHandlers, push);
            if (!remainder.isEmpty()) {
                remainder = StorageItemAccess.insertIntoHandler(buffer, remainder);
            }
            if (!remainder.isEmpty()) {
                // Whatever fits nowhere goes back to the source slot.
                StorageItemAccess.insertIntoHandler(source, remainder);
                moved += extracted - remainder.getCount();
                break;
            }
            moved += extracted;
        }
        return moved;
    }

    /**
     * Only buffered kinds already present at some loaded position are placed; all others stay in
     * the buffer for a later call. The flush has no item cap of its own.
     */
    private static int flushBuffer(ServerLevel level, BlockPos hubPos, ItemStackHandler buffer, List<BlockPos> sources) {
        int moved = 0;
        for (int slot = 0; slot < buffer.getSlots(); slot++) {
            ItemStack stack = buffer.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }

            BlockPos targetPos = findTargetVaultForStack(level, hubPos, sources, stack);
            if (targetPos == null) {
                continue;
            }

            // The count is copied before insertion so the difference gives the items placed; the
            // remainder, possibly empty, is written back to the slot.
            ItemStack before = stack.copy();
            List<IItemHandler> targetHandlers = collectLinkedHandlers(level, hubPos, targetPos);
            ItemStack remainder = StorageItemAccess.insertIntoInventoriesReturning(targetHandlers, stack);
            buffer.setStackInSlot(slot, remainder);
            moved += before.getCount() - remainder.getCount();
        }
        return moved;
    }

    /**
     * Builds one ItemPresence per kind, with totals per position summed across every handler of
     * that position. Lookups are linear in the number of kinds.
     */
    private static List<ItemPresence> scanPresences(ServerLevel level, BlockPos hubPos, List<BlockPos> sources) {
        List<ItemPresence> presences = new ArrayList<>();
        for (BlockPos sourcePos : sources) {
            if (!level.isLoaded(sourcePos)) {
                continue;
            }
            List<IItemHandler> handlers = collectLinkedHandlers(level, hubPos, sourcePos);
            for (IItemHandler handler : handlers) {
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stack = handler.getStackInSlot(slot);
                    if (stack.isEmpty()) {
                        continue;
                    }
                    ItemPresence presence = findPresence(presences, stack);
                    if (presence == null) {
                        // The first stack seen is copied as the representative, so later moves out
                        // of that slot cannot change it.
                        presence = new ItemPresence(stack.copy());
                        presences.add(presence);
                    }
                    presence.add(sourcePos, stack.getCount());
                }
            }
        }
        return presences;
    }

    private static ItemPresence findPresence(List<ItemPresence> presences, ItemStack stack) {
        for (ItemPresence presence : presences) {
            if (ItemStack.isSameItemSameComponents(presence.representative(), stack)) {
                return presence;
            }
        }
        return null;
    }

    /**
     * Tallies only the buffered stack's kind across loaded sources, and returns null when no
     * position holds that kind yet.
     */
    private static BlockPos findTargetVaultForStack(ServerLevel level, BlockPos hubPos, List<BlockPos> sources, ItemStack stack) {
        ItemPresence presence = new ItemPresence(stack.copy());
        for (BlockPos sourcePos : sources) {
            if (!level.isLoaded(sourcePos)) {
                continue;
            }
            List<IItemHandler> handlers = collectLinkedHandlers(level, hubPos, sourcePos);
            for (IItemHandler handler : handlers) {
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack candidate = handler.getStackInSlot(slot);
                    if (candidate.isEmpty() || !ItemStack.isSameItemSameComponents(candidate, stack)) {
                        continue;
                    }
                    presence.add(sourcePos, candidate.getCount());
                }
            }
        }
        if (presence.vaultCount() == 0) {
            return null;
        }
        return pickTargetVault(level, presence, sources);
    }

    // Compact sinks are preferred; otherwise the fullest non-network vault wins.
    private static BlockPos pickTargetVault(ServerLevel level, ItemPresence presence, List<BlockPos> sources) {
        BlockPos bestCompact = pickBest(level, presence, sources, true, false);
        if (bestCompact != null) {
            return bestCompact;
        }
        return pickBest(level, presence, sources, false, true);
    }

    /**
     * The highest count wins, and ties go to the position listed earlier in sources, which keeps
     * the choice stable despite HashMap order. bestCount starts at -1, so even a zero count can
     * win. Positions missing from sources or unloaded are ignored.
     */
    private static BlockPos pickBest(
            ServerLevel level,
            ItemPresence presence,
            List<BlockPos> sources,
            boolean requireCompact,
            boolean excludeNetwork
    ) {
        BlockPos best = null;
        int bestCount = -1;
        int bestOrder = Integer.MAX_VALUE;
        for (Map.Entry<BlockPos, Integer> entry : presence.countsByVault().entrySet()) {
            BlockPos pos = entry.getKey();
            int order = sources.indexOf(pos);
            if (order < 0 || !level.isLoaded(pos)) {
                continue;
            }
            if (requireCompact && !StorageLinkHelper.isCompactSink(level, pos)) {
                continue;
            }
            if (excludeNetwork && StorageLinkHelper.isNetworkBulk(level, pos)) {
                continue;
            }
            int count = entry.getValue();
            if (count > bestCount || (count == bestCount && order < bestOrder)) {
                best = pos;
                bestCount = count;
                bestOrder = order;
            }
        }
        return best;
    }

    /**
     * A network bulk source always drains into a compact target. Every other pair drains only from
     * a strictly smaller holding: 20 into a target holding 64 moves, while 64 into 64 stays, so
     * equal holdings are not shuffled.
     */
    private static boolean shouldDrain(
            ServerLevel level,
            BlockPos sourcePos,
            boolean targetCompact,
            int sourceCount,
            int targetCount
    ) {
        boolean sourceNetwork = StorageLinkHelper.isNetworkBulk(level, sourcePos);
        if (targetCompact && sourceNetwork) {
            return true;
        }
        if (targetCompact && StorageLinkHelper.isCompactSink(level, sourcePos)) {
            return sourceCount < targetCount;
        }
        return sourceCount < targetCount;
    }

    /**
     * Returns an empty list for the hub itself, unloaded positions, hub blocks and blocks with no
     * entity. An ME handler, when StorageLinkHelper finds one, is used alone; otherwise the item
     * capability is queried on all six sides and gathered through addUnique.
     */
    private static List<IItemHandler> collectLinkedHandlers(ServerLevel level, BlockPos hubPos, BlockPos sourcePos) {
        List<IItemHandler> handlers = new ArrayList<>();
        if (sourcePos.equals(hubPos) || !level.isLoaded(sourcePos)) {
            return handlers;
        }

        BlockState state = level.getBlockState(sourcePos);
        if (state.getBlock() instanceof StorageHubBlock) {
            return handlers;
        }

        IItemHandler me = StorageLinkHelper.meHandlerAt(level, sourcePos);
        if (me != null) {
            handlers.add(me);
            return handlers;
        }

        BlockEntity blockEntity = level.getBlockEntity(sourcePos);
        if (blockEntity == null) {
            return handlers;
        }

        for (Direction direction : Direction.values()) {
            StorageLinkHelper.addUnique(
                    handlers,
                    level.getCapability(Capabilities.ItemHandler.BLOCK, sourcePos, state, blockEntity, direction)
            );
        }
        return handlers;
    }

    /**
     * Tally for one kind: a representative stack plus item counts per position. vaultCount is the
     * number of positions holding the kind, which consolidate requires to be at least two.
     */
    private static final class ItemPresence {
        private final ItemStack representative;
        private final Map<BlockPos, Integer> countsByVault = new HashMap<>();

        private ItemPresence(ItemStack representative) {
            this.representative = representative;
        }

        private ItemStack representative() {
            return representative;
        }

        private Map<BlockPos, Integer> countsByVault() {
            return countsByVault;
        }

        private int countAt(BlockPos pos) {
            return countsByVault.getOrDefault(pos, 0);
        }

        private void add(BlockPos pos, int count) {
            countsByVault.merge(pos, count, Integer::sum);
        }

        private int vaultCount() {
            return countsByVault.size();
        }
    }
}
