/*
 * Declares the bridge block entity type in a deferred register under the smartstock namespace;
 * register attaches that register to the mod event bus, which creates the type later.
 */
package dev.melriria.smartstock.compat.ae2;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Ae2BlockEntities {
    private Ae2BlockEntities() {
    }

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "smartstock");

    /**
     * The supplier runs during registration, so the bridge block must already be registered when
     * it resolves, and the type is valid only on that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeBridgeBlockEntity>> ME_BRIDGE =
            BLOCK_ENTITIES.register("me_bridge", () -> BlockEntityType.Builder.of(
                    MeBridgeBlockEntity::new,
                    Ae2Blocks.ME_BRIDGE.get()).build(null));

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
