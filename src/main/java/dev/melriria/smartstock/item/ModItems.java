/*
 * Declares the mod's items in a deferred register under the smartstock namespace: the linking
 * tool, four range upgrade tiers and the alchemy nozzle. The entries are created only when the
 * registry event fires. So register must attach ITEMS to the mod event bus before registration
 * runs, or the DeferredItem holders never resolve.
 */
package dev.melriria.smartstock.item;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("smartstock");

    public static final DeferredItem<LinkingToolItem> LINKING_TOOL =
        ITEMS.registerItem("linking_tool", LinkingToolItem::new, new Item.Properties());

    /**
     * The tiers differ only in the multiplier given to RangeUpgradeItem: 8, 16, 24 and 32 from
     * copper to netherite. Each lambda receives the Properties passed as the third argument.
     */
    public static final DeferredItem<RangeUpgradeItem> RANGE_UPGRADE_COPPER =
        ITEMS.registerItem("range_upgrade_copper", props -> new RangeUpgradeItem(8, props), new Item.Properties());

    public static final DeferredItem<RangeUpgradeItem> RANGE_UPGRADE_GOLD =
        ITEMS.registerItem("range_upgrade_gold", props -> new RangeUpgradeItem(16, props), new Item.Properties());

    public static final DeferredItem<RangeUpgradeItem> RANGE_UPGRADE_DIAMOND =
        ITEMS.registerItem("range_upgrade_diamond", props -> new RangeUpgradeItem(24, props), new Item.Properties());

    public static final DeferredItem<RangeUpgradeItem> RANGE_UPGRADE_NETHERITE =
        ITEMS.registerItem("range_upgrade_netherite", props -> new RangeUpgradeItem(32, props), new Item.Properties());

    public static final DeferredItem<AlchemyNozzleItem> ALCHEMY_NOZZLE =
        ITEMS.registerItem("alchemy_nozzle", AlchemyNozzleItem::new, new Item.Properties());

    private ModItems() {}

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
