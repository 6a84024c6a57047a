/*
 * Defines the mod's network payloads and the handlers for both directions. Server-bound payloads
 * carry a block position plus an action, a request or settings; each handler checks the sender,
 * the range and the block entity type before calling into hub, farmer, display or terminal code,
 * and terminal orders trigger a refresh and resync when something changed. Client-bound sync
 * payloads deliver craft, withdraw and deposit option lists: if the matching terminal menu is
 * already open they are applied at once, otherwise they are stashed in static fields until a menu
 * at that position calls one of the tryConsumePending methods. register must be given the event
 * bus so that registerPayloads runs when payload registration fires.
 */
package dev.melriria.smartstock.network;

import dev.melriria.smartstock.block.ItemDisplayBlock;
import dev.melriria.smartstock.block.entity.CropFarmerBlockEntity;
import dev.melriria.smartstock.block.entity.ItemDisplayBlockEntity;
import dev.melriria.smartstock.block.entity.StockTerminalBlockEntity;
import dev.melriria.smartstock.block.entity.StorageHubBlockEntity;
import dev.melriria.smartstock.block.entity.WirelessTerminalBlockEntity;
import dev.melriria.smartstock.craft.CraftExecutor;
import dev.melriria.smartstock.craft.CraftOption;
import dev.melriria.smartstock.craft.DepositExecutor;
import dev.melriria.smartstock.craft.WithdrawExecutor;
import dev.melriria.smartstock.craft.WithdrawOption;
import dev.melriria.smartstock.menu.StockTerminalMenu;
import dev.melriria.smartstock.menu.WirelessTerminalMenu;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static-only holder; the pending fields make it shared client state, so all three sync handlers
 * and all tryConsumePending calls read and write the same six slots.
 */
public final class ModNetworking {

    // Options received before the matching menu opens; consumed when that menu opens.
    private static BlockPos pendingCraftPos;
    /**
     * Each channel is a position and list pair that its sync handler sets together and consumption
     * clears together; a later sync for any position overwrites the previous pair, so only the
     * most recent unapplied list per channel survives.
     */
    private static List<CraftOption> pendingOptions;
    private static BlockPos pendingWithdrawPos;
    private static List<WithdrawOption> pendingWithdrawOptions;
    private static BlockPos pendingDepositPos;
    private static List<WithdrawOption> pendingDepositOptions;

    /**
     * Blocks instantiation; every member is static.
     */
    private ModNetworking() {}

    /**
     * Adds registerPayloads as a listener on the given bus; without this call none of the payloads
     * below get registered.
     */
    public static void register(IEventBus bus) {
        bus.addListener(ModNetworking::registerPayloads);
    }

    /**
     * Hands the stashed craft options to applier only when both pending fields are set and menuPos
     * equals the stashed position, then clears both so the same list is never applied twice. On a
     * mismatch nothing is cleared and the options stay for a later menu or a newer sync. Example:
     * options stashed for (5,70,2) and a menu opening at (6,70,2) returns false and keeps them; a
     * menu at (5,70,2) then receives them and the call returns true.
     */
    public static boolean tryConsumePending(BlockPos menuPos, Consumer<List<CraftOption>> applier) {
        if (pendingCraftPos == null || pendingOptions == null) return false;
        if (!menuPos.equals(pendingCraftPos)) return false;
        applier.accept(pendingOptions);
        pendingCraftPos = null;
        pendingOptions = null;
        return true;
    }

    /**
     * Same contract as the craft variant for the withdraw channel; returns true only when the
     * stashed withdraw list was handed to applier.
     */
    public static boolean tryConsumePendingWithdraw(BlockPos menuPos, Consumer<List<WithdrawOption>> applier) {
        if (pendingWithdrawPos == null || pendingWithdrawOptions == null) return false;
        if (!menuPos.equals(pendingWithdrawPos)) return false;
        applier.accept(pendingWithdrawOptions);
        pendingWithdrawPos = null;
        pendingWithdrawOptions = null;
        return true;
    }

    /**
     * Deposit counterpart; deposit options share the WithdrawOption element type but have their
     * own pending pair, so a deposit sync never fills the withdraw channel.
     */
    public static boolean tryConsumePendingDeposit(BlockPos menuPos, Consumer<List<WithdrawOption>> applier) {
        if (pendingDepositPos == null || pendingDepositOptions == null) return false;
        if (!menuPos.equals(pendingDepositPos)) return false;
        applier.accept(pendingDepositOptions);
        pendingDepositPos = null;
        pendingDepositOptions = null;
        return true;
    }

    // Consumes the three pending sync channels (craft, withdraw, deposit) for the wired terminal menu.
    public static boolean tryConsumePending(StockTerminalMenu menu) {
        // All three channels are tried before the results are combined; putting the calls inside
        // one || expression would short-circuit and leave later channels stashed once an earlier
        // one succeeded. The result is true if at least one channel was applied.
        BlockPos pos = menu.getTerminal().getBlockPos();
        boolean craft = tryConsumePending(pos, menu::applyOptions);
        boolean withdraw = tryConsumePendingWithdraw(pos, menu::applyWithdrawOptions);
        boolean deposit = tryConsumePendingDeposit(pos, menu::applyDepositOptions);
        return craft || withdraw || deposit;
    }

    /**
     * Same sequence for the wireless menu, keyed by the position of the wireless terminal itself;
     * options stashed for any other position are left in place.
     */
    public static boolean tryConsumePending(WirelessTerminalMenu menu) {
        BlockPos pos = menu.getTerminal().getBlockPos();
        boolean craft = tryConsumePending(pos, menu::applyOptions);
        boolean withdraw = tryConsumePendingWithdraw(pos, menu::applyWithdrawOptions);
        boolean deposit = tryConsumePendingDeposit(pos, menu::applyDepositOptions);
        return craft || withdraw || deposit;
    }

    /**
     * Registers all payloads under the smartstock namespace with one version string; the three
     * sync payloads go server to client, the rest go client to server. Each registration pairs a
     * TYPE id, the codec that fixes the wire layout and a handler, so changing a record's fields
     * means changing its codec too.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("smartstock").versioned("19");

        registrar.playToClient(
                SyncCraftOptionsPayload.TYPE,
                SyncCraftOptionsPayload.STREAM_CODEC,
                ModNetworking::handleSync
        );

        registrar.playToClient(
                SyncWithdrawOptionsPayload.TYPE,
                SyncWithdrawOptionsPayload.STREAM_CODEC,
                ModNetworking::handleSyncWithdraw
        );

        registrar.playToClient(
                SyncDepositOptionsPayload.TYPE,
                SyncDepositOptionsPayload.STREAM_CODEC,
                ModNetworking::handleSyncDeposit
        );

        registrar.playToServer(
                OrderCraftPayload.TYPE,
                OrderCraftPayload.STREAM_CODEC,
                ModNetworking::handleOrder
        );

        registrar.playToServer(
                OrderWithdrawPayload.TYPE,
                OrderWithdrawPayload.STREAM_CODEC,
                ModNetworking::handleOrderWithdraw
        );

        registrar.playToServer(
                OrderDepositPayload.TYPE,
                OrderDepositPayload.STREAM_CODEC,
                ModNetworking::handleOrderDeposit
        );

        registrar.playToServer(
                SetDisplayTitlePayload.TYPE,
                SetDisplayTitlePayload.STREAM_CODEC,
                ModNetworking::handleSetDisplayTitle
        );

        registrar.playToServer(
                SetDisplayConfigPayload.TYPE,
                SetDisplayConfigPayload.STREAM_CODEC,
                ModNetworking::handleSetDisplayConfig
        );

        registrar.playToServer(
                SetDisplayStorageDirPayload.TYPE,
                SetDisplayStorageDirPayload.STREAM_CODEC,
                ModNetworking::handleSetDisplayStorageDir
        );

        registrar.playToServer(
                ToggleDisplayLinkPayload.TYPE,
                ToggleDisplayLinkPayload.STREAM_CODEC,
                ModNetworking::handleToggleDisplayLink
        );

        registrar.playToServer(
                OpenDisplayHostPayload.TYPE,
                OpenDisplayHostPayload.STREAM_CODEC,
                ModNetworking::handleOpenDisplayHost
        );

        registrar.playToServer(
                OpenWirelessUpgradesPayload.TYPE,
                OpenWirelessUpgradesPayload.STREAM_CODEC,
                ModNetworking::handleOpenWirelessUpgrades
        );

        registrar.playToServer(
                FarmerControlPayload.TYPE,
                FarmerControlPayload.STREAM_CODEC,
                ModNetworking::handleFarmerControl
        );

        registrar.playToServer(
                HubControlPayload.TYPE,
                HubControlPayload.STREAM_CODEC,
                ModNetworking::handleHubControl
        );
    }

    /**
     * Runs through the context's work queue on the server. The request is ignored unless the
     * sender is a server player within 8 blocks (squared distance 64) of the block centre and the
     * block there is a storage hub; the action code then selects one hub operation, and unknown
     * codes fall to the empty default.
     */
    private static void handleHubControl(HubControlPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            // Example: a block at (4,64,3) has centre (4.5,64.5,3.5); a player at (10.5,64,3.5)
            // gives 6² + 0.5² + 0² = 36.25 and passes, while one at (13,64.5,3.5) gives 8.5² =
            // 72.25 and is rejected.
            if (serverPlayer.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) > 64.0D) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof StorageHubBlockEntity hub)) return;
            switch (payload.action()) {
                case HubControlPayload.ACTION_TOGGLE -> hub.toggleEnabled();
                case HubControlPayload.ACTION_AUTO -> hub.toggleAutoConsolidate();
                case HubControlPayload.ACTION_NOW -> hub.consolidateNow();
                default -> {}
            }
        });
    }

    /**
     * Same sender, range and block entity gate as the hub handler, for a crop farmer; each of the
     * four action codes toggles or cycles one farmer setting and any other code does nothing.
     */
    private static void handleFarmerControl(FarmerControlPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (serverPlayer.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) > 64.0D) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof CropFarmerBlockEntity farmer)) return;
            switch (payload.action()) {
                case FarmerControlPayload.ACTION_TOGGLE -> farmer.toggleEnabled();
                case FarmerControlPayload.ACTION_REDSTONE -> farmer.cycleRedstoneMode();
                case FarmerControlPayload.ACTION_RADIUS -> farmer.cycleRadius();
                case FarmerControlPayload.ACTION_SHOW_RADIUS -> farmer.toggleShowRadiusPreview();
                default -> {}
            }
        });
    }

    /**
     * Uses canAccessTerminal instead of the plain range check, so a player whose open menu matches
     * the terminal can open the upgrade menu at any distance; the block must still be a wireless
     * terminal.
     */
    private static void handleOpenWirelessUpgrades(OpenWirelessUpgradesPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (!canAccessTerminal(serverPlayer, payload.pos())) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof WirelessTerminalBlockEntity terminal)) return;
            WirelessTerminalBlockEntity.openUpgradeMenu(serverPlayer, terminal);
        });
    }

    /**
     * Replaces only the display title; the payload codec already limits the string to 128
     * characters, the same limit the full config payload uses for its title.
     */
    private static void handleSetDisplayTitle(SetDisplayTitlePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (serverPlayer.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) > 64.0D) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof ItemDisplayBlockEntity display)) return;
            display.setTitle(payload.title());
        });
    }

    /**
     * Applies every config field in one call after the usual range and type checks, passing the
     * received scales, flag and style strings through as they arrived.
     */
    private static void handleSetDisplayConfig(SetDisplayConfigPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (serverPlayer.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) > 64.0D) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof ItemDisplayBlockEntity display)) return;
            display.applyConfig(payload.title(), payload.itemFormat(), payload.titleScale(), payload.rowScale(), payload.textShadow(), payload.titleStyle(), payload.itemStyle());
        });
    }

    /**
     * Passes the raw storageDir integer to the display; unlike handleToggleDisplayLink, this
     * handler does not turn it into a Direction.
     */
    private static void handleSetDisplayStorageDir(SetDisplayStorageDirPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (serverPlayer.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) > 64.0D) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof ItemDisplayBlockEntity display)) return;
            display.setStorageDir(payload.storageDir());
        });
    }

    /**
     * The range and block entity checks use the display position; the host position is forwarded
     * to openAttachedGuiAt as received, together with the server level and the player.
     */
    private static void handleOpenDisplayHost(OpenDisplayHostPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (serverPlayer.distanceToSqr(payload.display().getX() + 0.5D, payload.display().getY() + 0.5D, payload.display().getZ() + 0.5D) > 64.0D) return;
            // The type is only tested here, not bound, because the call below needs only the level
            // and the positions.
            if (!(serverPlayer.level().getBlockEntity(payload.display()) instanceof ItemDisplayBlockEntity)) return;
            ItemDisplayBlock.openAttachedGuiAt(serverPlayer.level(), payload.display(), payload.host(), serverPlayer);
        });
    }

    /**
     * Turns the integer dir into a Direction with the standard 3D data value mapping, then sets or
     * clears the link on that side of the display depending on connect.
     */
    private static void handleToggleDisplayLink(ToggleDisplayLinkPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (serverPlayer.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) > 64.0D) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof ItemDisplayBlockEntity display)) return;
            Direction dir = Direction.from3DDataValue(payload.dir());
            display.setNeighborLink(dir, payload.connect());
        });
    }

    /**
     * Client-side handler for craft options. If the open menu is a wired or wireless terminal menu
     * at the payload's position, the options are applied immediately and nothing is stashed;
     * otherwise they become the pending craft pair, so a sync that arrives before its menu opens
     * is still applied when that menu calls tryConsumePending.
     */
    private static void handleSync(SyncCraftOptionsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().containerMenu instanceof StockTerminalMenu menu
                    && menu.getTerminal().getBlockPos().equals(payload.pos())) {
                menu.applyOptions(payload.options());
                return;
            }
            if (context.player().containerMenu instanceof WirelessTerminalMenu menu
                    && menu.getTerminal().getBlockPos().equals(payload.pos())) {
                menu.applyOptions(payload.options());
                return;
            }
            // Overwrites any earlier pending craft pair whatever its position; List.copyOf stores
            // an unmodifiable list.
            pendingCraftPos = payload.pos();
            pendingOptions = List.copyOf(payload.options());
        });
    }

    /**
     * Withdraw counterpart of handleSync with the same apply-now-or-stash order, writing only the
     * withdraw pair.
     */
    private static void handleSyncWithdraw(SyncWithdrawOptionsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().containerMenu instanceof StockTerminalMenu menu
                    && menu.getTerminal().getBlockPos().equals(payload.pos())) {
                menu.applyWithdrawOptions(payload.options());
                return;
            }
            if (context.player().containerMenu instanceof WirelessTerminalMenu menu
                    && menu.getTerminal().getBlockPos().equals(payload.pos())) {
                menu.applyWithdrawOptions(payload.options());
                return;
            }
            pendingWithdrawPos = payload.pos();
            pendingWithdrawOptions = List.copyOf(payload.options());
        });
    }

    /**
     * Deposit counterpart of handleSync, writing only the deposit pair.
     */
    private static void handleSyncDeposit(SyncDepositOptionsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().containerMenu instanceof StockTerminalMenu menu
                    && menu.getTerminal().getBlockPos().equals(payload.pos())) {
                menu.applyDepositOptions(payload.options());
                return;
            }
            if (context.player().containerMenu instanceof WirelessTerminalMenu menu
                    && menu.getTerminal().getBlockPos().equals(payload.pos())) {
                menu.applyDepositOptions(payload.options());
                return;
            }
            pendingDepositPos = payload.pos();
            pendingDepositOptions = List.copyOf(payload.options());
        });
    }

    /**
     * Server handler for a craft order. The sender must pass canAccessTerminal and the block at
     * pos must be a StockTerminalBlockEntity; CraftExecutor then works against that position with
     * the recipe id and requested count. A resync is sent only when it returns more than zero, so
     * a failed or empty order sends nothing back from here.
     */
    private static void handleOrder(OrderCraftPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (!canAccessTerminal(serverPlayer, payload.pos())) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof StockTerminalBlockEntity terminal)) return;

            int crafted = CraftExecutor.craft(
                    serverPlayer.level(),
                    payload.pos(),
                    serverPlayer,
                    payload.recipeId(),
                    payload.count()
            );

            if (crafted > 0) {
                resyncAfterAction(serverPlayer, terminal);
            }
        });
    }

    /**
     * Same gate and flow for withdrawing by item id; the executor's returned amount decides
     * whether the terminal is refreshed and resent.
     */
    private static void handleOrderWithdraw(OrderWithdrawPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (!canAccessTerminal(serverPlayer, payload.pos())) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof StockTerminalBlockEntity terminal)) return;

            int withdrawn = WithdrawExecutor.withdraw(
                    serverPlayer.level(),
                    payload.pos(),
                    serverPlayer,
                    payload.itemId(),
                    payload.count()
            );

            if (withdrawn > 0) {
                resyncAfterAction(serverPlayer, terminal);
            }
        });
    }

    /**
     * Same gate and flow for depositing by item id through DepositExecutor, resyncing only when
     * more than zero was deposited.
     */
    private static void handleOrderDeposit(OrderDepositPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            if (!canAccessTerminal(serverPlayer, payload.pos())) return;
            BlockEntity be = serverPlayer.level().getBlockEntity(payload.pos());
            if (!(be instanceof StockTerminalBlockEntity terminal)) return;

            int deposited = DepositExecutor.deposit(
                    serverPlayer.level(),
                    payload.pos(),
                    serverPlayer,
                    payload.itemId(),
                    payload.count()
            );

            if (deposited > 0) {
                resyncAfterAction(serverPlayer, terminal);
            }
        });
    }

    /**
     * Allows access when the player's open menu belongs to the terminal at pos, or is a wireless
     * menu linked to it, however far away the player is. Otherwise the player must be within 8
     * blocks of its centre.
     */
    private static boolean canAccessTerminal(ServerPlayer player, BlockPos pos) {
        if (player.containerMenu instanceof StockTerminalMenu stockMenu
                && stockMenu.getTerminal().getBlockPos().equals(pos)) return true;
        // A wireless menu also grants access to every position in its terminal's linked set, so
        // orders may target a linked terminal instead of the wireless block, with no distance
        // limit.
        if (player.containerMenu instanceof WirelessTerminalMenu wirelessMenu
                && (wirelessMenu.getTerminal().getBlockPos().equals(pos)
                || wirelessMenu.getTerminal().getLinkedTerminals().contains(pos))) return true;
        return player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D;
    }

    /**
     * Refreshes the acted-on terminal first so the data sent reflects the action. The data then
     * goes to the view the player has open: the same stock terminal menu gets that terminal's
     * sync; an open wireless menu gets its own wireless terminal refreshed and synced instead;
     * with neither, the terminal's sync is still sent.
     */
    private static void resyncAfterAction(ServerPlayer serverPlayer, StockTerminalBlockEntity terminal) {
        terminal.refreshTerminal();

        if (serverPlayer.containerMenu instanceof StockTerminalMenu stockMenu
                && stockMenu.getTerminal().getBlockPos().equals(terminal.getBlockPos())) {
            terminal.syncTo(serverPlayer);
        } else if (serverPlayer.containerMenu instanceof WirelessTerminalMenu wirelessMenu) {
            WirelessTerminalBlockEntity wireless = wirelessMenu.getTerminal();
            wireless.refreshTerminal();
            wireless.syncTo(serverPlayer);
        } else {
            terminal.syncTo(serverPlayer);
        }
    }

    /**
     * Client-bound craft option list for the terminal at pos; the codec writes the position and
     * then the list, and decoding reads them in the same order.
     */
    public record SyncCraftOptionsPayload(BlockPos pos, List<CraftOption> options) implements CustomPacketPayload {

        public static final Type<SyncCraftOptionsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "sync_craft_options")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SyncCraftOptionsPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        SyncCraftOptionsPayload::pos,
                        CraftOptionNetworking.LIST_CODEC,
                        SyncCraftOptionsPayload::options,
                        SyncCraftOptionsPayload::new
                );

        /**
         * Factory for sending: copies the list so later changes to the caller's list cannot alter
         * the payload.
         */
        public static SyncCraftOptionsPayload from(BlockPos pos, List<CraftOption> options) {
            return new SyncCraftOptionsPayload(pos, List.copyOf(options));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Same layout as the craft sync, with the options encoded by
     * WithdrawOptionNetworking.LIST_CODEC.
     */
    public record SyncWithdrawOptionsPayload(BlockPos pos, List<WithdrawOption> options) implements CustomPacketPayload {

        public static final Type<SyncWithdrawOptionsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "sync_withdraw_options")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SyncWithdrawOptionsPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        SyncWithdrawOptionsPayload::pos,
                        WithdrawOptionNetworking.LIST_CODEC,
                        SyncWithdrawOptionsPayload::options,
                        SyncWithdrawOptionsPayload::new
                );

        public static SyncWithdrawOptionsPayload from(BlockPos pos, List<WithdrawOption> options) {
            return new SyncWithdrawOptionsPayload(pos, List.copyOf(options));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The deposit sync reuses the withdraw option codec; only its TYPE id keeps it apart from the
     * withdraw sync on the wire.
     */
    public record SyncDepositOptionsPayload(BlockPos pos, List<WithdrawOption> options) implements CustomPacketPayload {

        public static final Type<SyncDepositOptionsPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "sync_deposit_options")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SyncDepositOptionsPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        SyncDepositOptionsPayload::pos,
                        WithdrawOptionNetworking.LIST_CODEC,
                        SyncDepositOptionsPayload::options,
                        SyncDepositOptionsPayload::new
                );

        public static SyncDepositOptionsPayload from(BlockPos pos, List<WithdrawOption> options) {
            return new SyncDepositOptionsPayload(pos, List.copyOf(options));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client-to-server craft request: position, recipe id and count, encoded in that order with
     * the count as a VarInt. handleOrder only checks whether the executor's result is above zero.
     */
    public record OrderCraftPayload(BlockPos pos, ResourceLocation recipeId, int count) implements CustomPacketPayload {

        public static final Type<OrderCraftPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "order_craft")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, OrderCraftPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        OrderCraftPayload::pos,
                        ResourceLocation.STREAM_CODEC,
                        OrderCraftPayload::recipeId,
                        ByteBufCodecs.VAR_INT,
                        OrderCraftPayload::count,
                        OrderCraftPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Withdraw request; itemId and count are passed unchanged to WithdrawExecutor.
     */
    public record OrderWithdrawPayload(BlockPos pos, ResourceLocation itemId, int count) implements CustomPacketPayload {

        public static final Type<OrderWithdrawPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "order_withdraw")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, OrderWithdrawPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        OrderWithdrawPayload::pos,
                        ResourceLocation.STREAM_CODEC,
                        OrderWithdrawPayload::itemId,
                        ByteBufCodecs.VAR_INT,
                        OrderWithdrawPayload::count,
                        OrderWithdrawPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Deposit request with the same field layout and codec order as the withdraw request.
     */
    public record OrderDepositPayload(BlockPos pos, ResourceLocation itemId, int count) implements CustomPacketPayload {

        public static final Type<OrderDepositPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "order_deposit")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, OrderDepositPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        OrderDepositPayload::pos,
                        ResourceLocation.STREAM_CODEC,
                        OrderDepositPayload::itemId,
                        ByteBufCodecs.VAR_INT,
                        OrderDepositPayload::count,
                        OrderDepositPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries only the position of the wireless terminal whose upgrade menu should open.
     */
    public record OpenWirelessUpgradesPayload(BlockPos pos) implements CustomPacketPayload {

        public static final Type<OpenWirelessUpgradesPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "open_wireless_upgrades")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, OpenWirelessUpgradesPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        OpenWirelessUpgradesPayload::pos,
                        OpenWirelessUpgradesPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }



    /**
     * storageDir travels as a VarInt and reaches the display without conversion.
     */
    public record SetDisplayStorageDirPayload(BlockPos pos, int storageDir) implements CustomPacketPayload {
        public static final Type<SetDisplayStorageDirPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "set_display_storage_dir")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SetDisplayStorageDirPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        SetDisplayStorageDirPayload::pos,
                        ByteBufCodecs.VAR_INT,
                        SetDisplayStorageDirPayload::storageDir,
                        SetDisplayStorageDirPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * dir is an index the handler turns into a Direction; connect chooses linking or unlinking
     * that side.
     */
    public record ToggleDisplayLinkPayload(BlockPos pos, int dir, boolean connect) implements CustomPacketPayload {

        public static final Type<ToggleDisplayLinkPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "toggle_display_link")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleDisplayLinkPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        ToggleDisplayLinkPayload::pos,
                        ByteBufCodecs.VAR_INT,
                        ToggleDisplayLinkPayload::dir,
                        ByteBufCodecs.BOOL,
                        ToggleDisplayLinkPayload::connect,
                        ToggleDisplayLinkPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }


    /**
     * Two positions encoded one after the other, display first: the display being used and the
     * host whose attached GUI should open.
     */
    public record OpenDisplayHostPayload(BlockPos display, BlockPos host) implements CustomPacketPayload {
        public static final Type<OpenDisplayHostPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "open_display_host")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, OpenDisplayHostPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        OpenDisplayHostPayload::display,
                        BlockPos.STREAM_CODEC,
                        OpenDisplayHostPayload::host,
                        OpenDisplayHostPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
    /**
     * Full display settings in one packet; unlike the other payloads it uses a hand-written codec
     * so each string gets its own length limit.
     */
    public record SetDisplayConfigPayload(
            BlockPos pos,
            String title,
            String itemFormat,
            int titleScale,
            int rowScale,
            boolean textShadow,
            String titleStyle,
            String itemStyle
    ) implements CustomPacketPayload {
        public static final Type<SetDisplayConfigPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "set_display_config")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SetDisplayConfigPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            // Field order here must match the decoder below exactly: position,
                            // title, item format, two VarInt scales, the shadow flag, then the two
                            // style strings.
                            BlockPos.STREAM_CODEC.encode(buf, payload.pos());
                            // writeUtf fails the encode when a string exceeds its limit, so the
                            // sender must keep the title within 128, the item format within 96 and
                            // each style within 32 characters; the readUtf limits below use the
                            // same numbers.
                            buf.writeUtf(payload.title(), 128);
                            buf.writeUtf(payload.itemFormat(), 96);
                            buf.writeVarInt(payload.titleScale());
                            buf.writeVarInt(payload.rowScale());
                            buf.writeBoolean(payload.textShadow());
                            buf.writeUtf(payload.titleStyle(), 32);
                            buf.writeUtf(payload.itemStyle(), 32);
                        },
                        buf -> new SetDisplayConfigPayload(
                                BlockPos.STREAM_CODEC.decode(buf),
                                buf.readUtf(128),
                                buf.readUtf(96),
                                buf.readVarInt(),
                                buf.readVarInt(),
                                buf.readBoolean(),
                                buf.readUtf(32),
                                buf.readUtf(32)
                        )
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }



    /**
     * Title-only update, capped at 128 characters by the stringUtf8 codec.
     */
    public record SetDisplayTitlePayload(BlockPos pos, String title) implements CustomPacketPayload {
        public static final Type<SetDisplayTitlePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "set_display_title")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, SetDisplayTitlePayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        SetDisplayTitlePayload::pos,
                        ByteBufCodecs.stringUtf8(128),
                        SetDisplayTitlePayload::title,
                        SetDisplayTitlePayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Action codes 0 to 2 are matched by handleHubControl; the field is a plain VarInt, so any
     * other value still decodes and is ignored by the handler's default branch.
     */
    public record HubControlPayload(BlockPos pos, int action) implements CustomPacketPayload {
        public static final int ACTION_TOGGLE = 0;
        public static final int ACTION_AUTO = 1;
        public static final int ACTION_NOW = 2;

        public static final Type<HubControlPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "hub_control")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, HubControlPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        HubControlPayload::pos,
                        ByteBufCodecs.VAR_INT,
                        HubControlPayload::action,
                        HubControlPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Farmer action codes 0 to 3 are matched by handleFarmerControl; values outside that set
     * decode normally and do nothing.
     */
    public record FarmerControlPayload(BlockPos pos, int action) implements CustomPacketPayload {
        public static final int ACTION_TOGGLE = 0;
        public static final int ACTION_REDSTONE = 1;
        public static final int ACTION_RADIUS = 2;
        public static final int ACTION_SHOW_RADIUS = 3;

        public static final Type<FarmerControlPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("smartstock", "farmer_control")
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, FarmerControlPayload> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC,
                        FarmerControlPayload::pos,
                        ByteBufCodecs.VAR_INT,
                        FarmerControlPayload::action,
                        FarmerControlPayload::new
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
