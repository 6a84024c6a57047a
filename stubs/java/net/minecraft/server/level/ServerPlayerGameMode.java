// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: the server's side of a player's clicks on blocks and items.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * A right-click on a block, in the game's order: the RightClickBlock event, then (unless the
     * event denies it, or the player sneaks with an item in hand) the block's use with the item
     * and without it, then the item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer who, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return interact(who, level, stack, hand, hit);
    }

    /** The right-click on a block, the same on both sides: each side runs it with its own player and level. */
    public static InteractionResult interact(Player who, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(who, hand, pos, hit));
        if (event.isCanceled()) {
            return InteractionResult.PASS;
        }
        boolean handsBusy = !who.getMainHandItem().isEmpty() || !who.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        boolean bypass = who.isSecondaryUseActive() && handsBusy;
        if (event.getUseBlock().isTrue() || (event.getUseBlock().isDefault() && !bypass)) {
            BlockState state = level.getBlockState(pos);
            ItemInteractionResult withItem = state.useItemOn(stack, level, who, hand, hit);
            if (withItem.consumesAction()) {
                return withItem.result();
            }
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, who, hit);
                if (without.consumesAction()) {
                    return without;
                }
            }
        }
        if (event.getUseItem().isTrue() || (!stack.isEmpty() && !event.getUseItem().isFalse())) {
            return stack.getItem().useOn(new UseOnContext(level, who, hand, stack, hit));
        }
        return InteractionResult.PASS;
    }

    /** A right-click with the item in the hand, not on a block. */
    public InteractionResult useItem(ServerPlayer who, Level level, ItemStack stack, InteractionHand hand) {
        return use(who, level, stack, hand);
    }

    /** The right-click with an item, the same on both sides. */
    public static InteractionResult use(Player who, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, who, hand);
        if (result.getObject() != stack) {
            who.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }

    /** Breaks the block as the player: playerWillDestroy, removal, then the drops unless in creative. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && !player.isCreative()) {
            Block.dropResources(destroyed, level, pos, blockEntity, player, player.getMainHandItem());
        }
        return removed;
    }
}
