package dev.melriria.smartstock.block;

import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;
import dev.melriria.smartstock.item.LinkingToolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Terminal placed beside storage. Right-clicking it opens the terminal menu with fresh craft,
 * withdraw and deposit lists.
 */
public class StockTerminalBlock extends Block implements EntityBlock {

    public StockTerminalBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StockTerminalBlockEntity(pos, state);
    }

    /**
     * The linking tool skips the block's own use, so its useOn toggles the wireless link to this
     * terminal instead of opening the menu.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.getItem() instanceof LinkingToolItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    /**
     * The lists are refreshed before the menu opens, and sent after it, so the client menu
     * receives them directly.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide()
                && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof StockTerminalBlockEntity terminal) {
            terminal.refreshTerminal();
            serverPlayer.openMenu(terminal, pos);
            terminal.syncTo(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
