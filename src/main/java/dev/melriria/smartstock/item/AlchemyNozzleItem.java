package dev.melriria.smartstock.item;

import net.minecraft.world.item.Item;

/**
 * Alchemy nozzle for the water faucet. Using it on a faucet fits it (WaterFaucetBlock), after
 * which potions can be loaded into the stream; breaking the faucet drops it again.
 */
public class AlchemyNozzleItem extends Item {

    public AlchemyNozzleItem(Properties properties) {
        super(properties);
    }
}
