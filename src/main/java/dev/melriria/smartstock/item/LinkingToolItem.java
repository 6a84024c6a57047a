/*
 * Links the mod's blocks together using one held tool. Right-clicking a wireless terminal, crop
 * farmer or storage hub stores that block as the current target on the stack. Later right-clicks
 * on linkable storage or a stock terminal then toggle a link from that target. Each target is kept
 * in the stack's custom data as an x/y/z compound under its own key, read and written by private
 * helpers that copy the tag and set it back. Selecting a target first clears the others. Link
 * changes run only on the server, and sneak-use clears the target.
 */
package dev.melriria.smartstock.item;

import dev.melriria.smartstock.block.CropFarmerBlock;
import dev.melriria.smartstock.block.StockTerminalBlock;
import dev.melriria.smartstock.block.StorageHubBlock;
import dev.melriria.smartstock.block.WirelessTerminalBlock;
import dev.melriria.smartstock.block.entity.CropFarmerBlockEntity;
import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;
import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;
import dev.melriria.smartstock.craft.StorageLinkHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LinkingToolItem extends Item {

    /**
     * Keys in the stack's custom data, each mapping to a compound of integer x, y and z entries
     * written by writePos and read by readPos.
     */
    public static final String TAG_WIRELESS = "WirelessPos";
    public static final String TAG_FARMER = "FarmerPos";
    public static final String TAG_HUB = "HubPos";

    public LinkingToolItem(Properties properties) {
        // A stack size of one keeps each tool's stored target on its own stack instead of shared
        // across a pile.
        super(properties.stacksTo(1));
    }

    // -------------------------------------------------------------------------
    // NBT helpers
    // -------------------------------------------------------------------------

    public static boolean hasWireless(ItemStack stack) {
        // The has* checks only test whether readPos finds the key, so a stored 0,0,0 still counts
        // as set.
        return getWirelessPos(stack) != null;
    }

    @Nullable
    public static BlockPos getWirelessPos(ItemStack stack) {
        return readPos(stack, TAG_WIRELESS);
    }

    /**
     * Overwrites an earlier wireless position but leaves the farmer and hub keys alone, so callers
     * wanting a single target clear first, as useOn does.
     */
    public static void setWirelessPos(ItemStack stack, BlockPos pos) {
        writePos(stack, TAG_WIRELESS, pos);
    }

    public static void clearWirelessPos(ItemStack stack) {
        clearPos(stack, TAG_WIRELESS);
    }

    public static boolean hasFarmer(ItemStack stack) {
        return getFarmerPos(stack) != null;
    }

    @Nullable
    public static BlockPos getFarmerPos(ItemStack stack) {
        return readPos(stack, TAG_FARMER);
    }

    public static void setFarmerPos(ItemStack stack, BlockPos pos) {
        writePos(stack, TAG_FARMER, pos);
    }

    public static void clearFarmerPos(ItemStack stack) {
        clearPos(stack, TAG_FARMER);
    }

    public static boolean hasHub(ItemStack stack) {
        return getHubPos(stack) != null;
    }

    @Nullable
    public static BlockPos getHubPos(ItemStack stack) {
        return readPos(stack, TAG_HUB);
    }

    public static void setHubPos(ItemStack stack, BlockPos pos) {
        writePos(stack, TAG_HUB, pos);
    }

    public static void clearHubPos(ItemStack stack) {
        clearPos(stack, TAG_HUB);
    }

    /**
     * Each removal goes through clearPos, so once the last key is gone the whole custom-data
     * component is dropped.
     */
    private static void clearLinkTargets(ItemStack stack) {
        clearWirelessPos(stack);
        clearFarmerPos(stack);
        clearHubPos(stack);
    }

    @Nullable
    private static BlockPos readPos(ItemStack stack, String key) {
        // copyTag returns a copy, so reading never changes the stack.
        CompoundTag tag = stack.getOrDefault(
            DataComponents.CUSTOM_DATA,
            CustomData.EMPTY
        ).copyTag();
        // Only the key's presence is tested; a key holding something other than a compound makes
        // getCompound return an empty tag, the getInt calls yield 0, and the result is 0,0,0.
        if (!tag.contains(key)) return null;
        CompoundTag posTag = tag.getCompound(key);
        return new BlockPos(posTag.getInt("x"), posTag.getInt("y"), posTag.getInt("z"));
    }

    private static void writePos(ItemStack stack, String key, BlockPos pos) {
        CompoundTag tag = stack.getOrDefault(
            DataComponents.CUSTOM_DATA,
            CustomData.EMPTY
        ).copyTag();
        CompoundTag posTag = new CompoundTag();
        posTag.putInt("x", pos.getX());
        posTag.putInt("y", pos.getY());
        posTag.putInt("z", pos.getZ());
        tag.put(key, posTag);
        // CustomData is immutable, so the edited copy has to be wrapped and set back for the write
        // to persist.
        stack.set(DataComponents.CUSTOM_DATA,
            CustomData.of(tag));
    }

    private static void clearPos(ItemStack stack, String key) {
        CompoundTag tag = stack.getOrDefault(
            DataComponents.CUSTOM_DATA,
            CustomData.EMPTY
        ).copyTag();
        tag.remove(key);
        // With no keys left the component is removed rather than set empty, so a fully cleared
        // tool carries no leftover custom data.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA,
                CustomData.of(tag));
        }
    }

    // -------------------------------------------------------------------------
    // Interactions
    // -------------------------------------------------------------------------

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Branch order matters. The three selection blocks are checked first, so clicking one
        // always reselects. The hub and farmer storage checks follow, hub before farmer. The stock
        // terminal comes last, so a terminal that also passes canLinkStorage goes to a selected
        // hub or farmer instead. On the client each handled branch returns sidedSuccess(true),
        // which is SUCCESS, while the server does the work.
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        // Right-click WirelessTerminalBlock → select its origin
        if (state.getBlock() instanceof WirelessTerminalBlock) {
            // Work needs the server side and a player for the sound and message; with a null
            // player or a missing block entity the stack is left unchanged but success is still
            // returned.
            if (!level.isClientSide() && player != null) {
                var be = level.getBlockEntity(pos);
                if (be instanceof WirelessTerminalBlockEntity wireless) {
                    clearLinkTargets(stack);

                    // Origin selection
                    BlockPos originPos = wireless.getOriginEntity().getBlockPos();
                    setWirelessPos(stack, originPos);
                    player.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.5f, 1.0f);
                    player.displayClientMessage(
                        Component.translatable("message.smartstock.linking.configured",
                            originPos.getX(), originPos.getY(), originPos.getZ())
                            .withStyle(ChatFormatting.GREEN), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        // Right-click CropFarmerBlock → select farmer config target
        if (state.getBlock() instanceof CropFarmerBlock) {
            if (!level.isClientSide() && player != null) {
                // Farmer and hub selection store the clicked position itself, after clearing every
                // other target.
                clearLinkTargets(stack);
                setFarmerPos(stack, pos);
                player.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.5f, 1.1f);
                player.displayClientMessage(
                    Component.translatable("message.smartstock.linking.farmer_configured",
                        pos.getX(), pos.getY(), pos.getZ())
                        .withStyle(ChatFormatting.GREEN), true);
                // Passing false sends this hint to chat, while the confirmation above uses the
                // action bar.
                player.displayClientMessage(
                    Component.translatable("message.smartstock.linking.farmer_hint")
                        .withStyle(ChatFormatting.GRAY), false);
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        // Right-click StorageHubBlock → select hub config target
        if (state.getBlock() instanceof StorageHubBlock) {
            if (!level.isClientSide() && player != null) {
                clearLinkTargets(stack);
                setHubPos(stack, pos);
                player.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.5f, 1.2f);
                player.displayClientMessage(
                    Component.translatable("message.smartstock.linking.hub_configured",
                        pos.getX(), pos.getY(), pos.getZ())
                        .withStyle(ChatFormatting.GREEN), true);
                player.displayClientMessage(
                    Component.translatable("message.smartstock.linking.hub_hint")
                        .withStyle(ChatFormatting.GRAY), false);
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        // Hub selected + right-click storage → toggle hub source link
        if (getHubPos(stack) != null && StorageLinkHelper.canLinkStorage(level, pos)) {
            if (!level.isClientSide() && player != null) {
                return linkHubToStorage(level, player, stack, getHubPos(stack), pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        // Farmer selected + right-click storage → toggle farmer storage link
        if (getFarmerPos(stack) != null && StorageLinkHelper.canLinkStorage(level, pos)) {
            if (!level.isClientSide() && player != null) {
                return linkFarmerToStorage(level, player, stack, getFarmerPos(stack), pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        // Right-click StockTerminalBlock → toggle link between the wireless origin and this terminal
        if (state.getBlock() instanceof StockTerminalBlock) {
            if (!level.isClientSide() && player != null) {
                BlockPos wirelessPos = getWirelessPos(stack);
                // Only a stored wireless origin works here; a stored farmer or hub target still
                // leads to this failure message.
                if (wirelessPos == null) {
                    player.displayClientMessage(
                        Component.translatable("message.smartstock.linking.no_target")
                            .withStyle(ChatFormatting.RED), true);
                    return InteractionResult.FAIL;
                }

                return linkWirelessToTerminal(level, player, stack, wirelessPos, pos);
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        // The superclass returns PASS, which lets the game fall back to use, so a sneaking
        // right-click on an ordinary block can reach the clearing code there.
        return super.useOn(context);
    }

    /**
     * wasLinked is sampled before the toggle so the outcome can be told apart. A true result means
     * the link now exists: green, with the count out of MAX_FARMER_LINKS. False after a prior link
     * means it was removed. False without one is reported as the cap being reached. Example: with
     * 3 links, adding a new storage shows 4 of the cap.
     */
    private static InteractionResult linkFarmerToStorage(Level level, Player player, ItemStack stack, BlockPos farmerPos, BlockPos storagePos) {
        BlockEntity farmerBe = level.getBlockEntity(farmerPos);
        if (farmerBe instanceof CropFarmerBlockEntity farmer) {
            boolean wasLinked = farmer.getLinkedStorage().stream().anyMatch(pos -> pos.equals(storagePos));
            boolean linked = farmer.toggleStorageLink(storagePos);
            player.playSound(SoundEvents.COMPOSTER_FILL, 0.5f, linked ? 1.0f : 0.8f);
            if (linked) {
                player.displayClientMessage(Component.translatable("message.smartstock.crop_farmer.linked_tool",
                    storagePos.getX(), storagePos.getY(), storagePos.getZ(),
                    farmer.getLinkedStorage().size(), StorageLinkHelper.MAX_FARMER_LINKS).withStyle(ChatFormatting.GREEN), true);
            } else if (wasLinked) {
                player.displayClientMessage(Component.translatable("message.smartstock.crop_farmer.unlinked").withStyle(ChatFormatting.YELLOW), true);
            } else {
                player.displayClientMessage(Component.translatable("message.smartstock.linking.max_links").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.SUCCESS;
        }

        // When the farmer block entity is gone, the stale farmer target is dropped so later clicks
        // don't retry it.
        clearFarmerPos(stack);
        player.displayClientMessage(Component.translatable("message.smartstock.linking.missing_farmer").withStyle(ChatFormatting.RED), true);
        return InteractionResult.FAIL;
    }

    private static InteractionResult linkHubToStorage(Level level, Player player, ItemStack stack, BlockPos hubPos, BlockPos storagePos) {
        BlockEntity hubBe = level.getBlockEntity(hubPos);
        if (hubBe instanceof StorageHubBlockEntity hub) {
            // Linking a hub to its own position is refused with no sound or message, and the
            // target is kept.
            if (hubPos.equals(storagePos)) {
                return InteractionResult.FAIL;
            }

            // Same before/after reading as the farmer case, with counts shown against
            // MAX_HUB_LINKS.
            boolean wasLinked = hub.getLinkedSources().stream().anyMatch(pos -> pos.equals(storagePos));
            boolean linked = hub.toggleSourceLink(storagePos);
            player.playSound(SoundEvents.COMPOSTER_FILL, 0.5f, linked ? 1.1f : 0.8f);
            if (!linked) {
                if (wasLinked) {
                    player.displayClientMessage(Component.translatable("message.smartstock.storage_hub.unlinked").withStyle(ChatFormatting.YELLOW), true);
                } else {
                    player.displayClientMessage(Component.translatable("message.smartstock.linking.max_links").withStyle(ChatFormatting.RED), true);
                }
            } else {
                player.displayClientMessage(Component.translatable("message.smartstock.storage_hub.linked_tool",
                    storagePos.getX(), storagePos.getY(), storagePos.getZ(),
                    hub.getLinkedSources().size(), StorageLinkHelper.MAX_HUB_LINKS).withStyle(ChatFormatting.GREEN), true);
            }
            return InteractionResult.SUCCESS;
        }

        clearHubPos(stack);
        player.displayClientMessage(Component.translatable("message.smartstock.linking.missing_hub").withStyle(ChatFormatting.RED), true);
        return InteractionResult.FAIL;
    }

    /**
     * Links are stored on the origin entity resolved from the stored position. Removing an
     * existing link skips the range check, so a terminal now out of range can still be unlinked. A
     * new link must pass isInLinkRange, or it fails with the range in the message and no sound.
     * The literal 16 is both the shown maximum and the cap test: at 16 links, toggleLink returning
     * false shows the max-links message.
     */
    private static InteractionResult linkWirelessToTerminal(Level level, Player player, ItemStack stack, BlockPos wirelessPos, BlockPos terminalPos) {
        BlockEntity be = level.getBlockEntity(wirelessPos);
        if (be instanceof WirelessTerminalBlockEntity wireless) {
            WirelessTerminalBlockEntity origin = wireless.getOriginEntity();

            boolean wasLinked = origin.getLinkedTerminals().stream().anyMatch(pos -> pos.equals(terminalPos));
            if (wasLinked) {
                origin.toggleLink(terminalPos);
                player.displayClientMessage(
                    Component.translatable("message.smartstock.wireless.unlinked",
                        terminalPos.getX(), terminalPos.getY(), terminalPos.getZ(),
                        origin.getLinkedTerminals().size(), 16), true);
            } else {
                if (!origin.isInLinkRange(terminalPos)) {
                    player.displayClientMessage(
                        Component.translatable("message.smartstock.linking.out_of_range",
                            origin.getLinkRange())
                            .withStyle(ChatFormatting.RED), true);
                    return InteractionResult.FAIL;
                }

                boolean linked = origin.toggleLink(terminalPos);
                if (!linked && origin.getLinkedTerminals().size() >= 16) {
                    player.displayClientMessage(
                        Component.translatable("message.smartstock.linking.max_links")
                            .withStyle(ChatFormatting.RED), true);
                } else {
                    player.displayClientMessage(
                        Component.translatable("message.smartstock.wireless.linked",
                            terminalPos.getX(), terminalPos.getY(), terminalPos.getZ(),
                            origin.getLinkedTerminals().size(), 16), true);
                }
            }
            // The sound plays after an unlink, a link or a cap refusal, but not after the
            // out-of-range failure, which returned early.
            player.playSound(SoundEvents.ITEM_FRAME_ROTATE_ITEM, 0.5f, 1.0f);
            return InteractionResult.SUCCESS;
        }

        // Wireless target was removed — reset
        clearWirelessPos(stack);
        player.displayClientMessage(
            Component.translatable("message.smartstock.linking.missing_wireless")
                .withStyle(ChatFormatting.RED), true);
        return InteractionResult.FAIL;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Clearing needs both sneaking and a stored target; with nothing stored the normal item
        // use runs. Block clicks go to useOn first, so this runs for clicks in the air or after
        // useOn passes.
        if (player.isShiftKeyDown() && (hasWireless(stack) || hasFarmer(stack) || hasHub(stack))) {
            if (!level.isClientSide()) {
                clearLinkTargets(stack);
                player.displayClientMessage(
                    Component.translatable("message.smartstock.linking.cleared")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            // The same stack instance is returned because clearLinkTargets edited it in place.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        return super.use(level, player, hand);
    }

    // -------------------------------------------------------------------------
    // Visual feedback: tooltip + glint
    // -------------------------------------------------------------------------

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Each stored target adds a coloured coordinate line, in wireless, farmer, hub order. The
        // unset line appears only when none is stored, and the three usage hints are always added.
        BlockPos wireless = getWirelessPos(stack);
        if (wireless != null) {
            tooltip.add(Component.translatable("tooltip.smartstock.linking.wireless",
                wireless.getX(), wireless.getY(), wireless.getZ())
                .withStyle(ChatFormatting.DARK_AQUA));
        }
        BlockPos farmer = getFarmerPos(stack);
        if (farmer != null) {
            tooltip.add(Component.translatable("tooltip.smartstock.linking.farmer",
                farmer.getX(), farmer.getY(), farmer.getZ())
                .withStyle(ChatFormatting.GREEN));
        }
        BlockPos hub = getHubPos(stack);
        if (hub != null) {
            tooltip.add(Component.translatable("tooltip.smartstock.linking.hub",
                hub.getX(), hub.getY(), hub.getZ())
                .withStyle(ChatFormatting.BLUE));
        }
        if (wireless == null && farmer == null && hub == null) {
            tooltip.add(Component.translatable("tooltip.smartstock.linking.unset")
                .withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("tooltip.smartstock.linking.use")
            .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.smartstock.linking.farmer_use")
            .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.smartstock.linking.hub_use")
            .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows whenever any target key is present, matching the stored-target lines in
        // the tooltip.
        return hasWireless(stack) || hasFarmer(stack) || hasHub(stack);
    }
}
