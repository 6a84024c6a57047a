// Stand-in for NeoForge 21.1's EntityRenderersEvent: the client's renderer registration, fired on the mod bus.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {
    }

    /** Mods register here the renderer of each of their block-entity types. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public RegisterRenderers() {
        }

        /** Gives the type its renderer, made by the provider; a later call for the same type replaces it. */
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                       BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        /**
         * The provider registered for the type, or null if none was. The host makes the renderer
         * with {@code provider.create(new BlockEntityRendererProvider.Context())}.
         */
        @SuppressWarnings("unchecked")
        public <T extends BlockEntity> BlockEntityRendererProvider<T> getBlockEntityRenderer(BlockEntityType<T> type) {
            // The registered provider's renderer takes T or a supertype of T, so it can draw any T.
            return (BlockEntityRendererProvider<T>) blockEntityRenderers.get(type);
        }
    }
}
