package dev.melriria.smartstock.item;

import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * BlockItem for the item display block.
 *
 * Holding CTRL or sneaking while placing marks the placed display as standalone.
 */
public class ItemDisplayBlockItem extends BlockItem {

    /**
     * Custom-data key for the standalone flag. useOn sets it on the stack, and
     * updateCustomBlockEntityTag reads it and then strips it again.
     */
    public static final String TAG_SINGLE = "SingleBlock";

    public ItemDisplayBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Client-only: this reads local keyboard state, so useOn calls it only on the client.
     */
    @OnlyIn(Dist.CLIENT)
    private static boolean isSinglePlacementRequested() {
        return Screen.hasControlDown();
    }

    @Override
    public ItemStack getDefaultInstance() {
        return super.getDefaultInstance();
    }

    /**
     * Runs at highest priority and applies only while a display item is held. It denies the
     * clicked block's own use and allows item use, so blocks with a right-click action do not
     * swallow the placement.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forcePlaceOnAnyBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getItemStack().getItem() instanceof ItemDisplayBlockItem)) {
            return;
        }

        // Skip the clicked block's own interaction so the display is always placed
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.TRUE);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // CTRL (read on the client only) and sneaking (known on both sides, so the server's own
        // stack gets the flag too) request standalone. Passing false also clears a flag left over
        // from an earlier placement.
        boolean ctrl = context.getLevel().isClientSide() && isSinglePlacementRequested();
        tagSinglePlacement(context.getItemInHand(), ctrl || context.isSecondaryUseActive());
        return super.useOn(context);
    }

    @Override
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, Player player, ItemStack stack, BlockState state) {
        // The flag is applied to the new block entity, then removed from the stack. The remaining
        // items then do not carry it into the next placement.
        if (level.getBlockEntity(pos) instanceof ItemDisplayBlockEntity blockEntity) {
            boolean singleSelected = stack.getOrDefault(
                DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
            ).copyTag().getBoolean(TAG_SINGLE);
            blockEntity.setStandalone(singleSelected);

            CompoundTag stackTag = stack.getOrDefault(
                DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
            ).copyTag();
            stackTag.remove(TAG_SINGLE);
            // Drops the whole component when nothing else is left, so the stack's components match
            // an untagged stack again.
            if (stackTag.isEmpty()) {
                stack.remove(DataComponents.CUSTOM_DATA);
            } else {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(stackTag));
            }
        }
        // Still delegates, so the default block-entity data handling runs after the flag is
        // applied.
        return super.updateCustomBlockEntityTag(pos, level, player, stack, state);
    }

    /**
     * true writes the flag. false removes it, and the custom-data component goes too when that
     * empties it. Other custom-data keys are kept either way.
     */
    public static void tagSinglePlacement(ItemStack stack, boolean single) {
        CompoundTag stackTag = stack.getOrDefault(
            DataComponents.CUSTOM_DATA,
            CustomData.EMPTY
        ).copyTag();
        if (single) {
            stackTag.putBoolean(TAG_SINGLE, true);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(stackTag));
        } else {
            stackTag.remove(TAG_SINGLE);
            if (stackTag.isEmpty()) {
                stack.remove(DataComponents.CUSTOM_DATA);
            } else {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(stackTag));
            }
        }
    }
}
