package dev.melriria.smartstock.compat.jade;

import dev.melriria.smartstock.block.WaterFaucetBlock;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Entry point for the Smart Stock Jade plugin.
 *
 * <p>Loaded via the {@code @WailaPlugin} annotation. Registers tooltip providers
 * for modded blocks.</p>
 */
@WailaPlugin
public class SmartStockJadePlugin implements IWailaPlugin {

    /**
     * The common side gathers faucet data on the server and the client side draws it. Both use
     * INSTANCE, so they share one UID.
     */
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(WaterFaucetComponent.INSTANCE, WaterFaucetBlock.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(WaterFaucetComponent.INSTANCE, WaterFaucetBlock.class);
    }
}
