// Stand-in for NeoForge 21.1's NetworkRegistry: the registered payloads, and their delivery through real bytes.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
        // The version is only stored with the registration and never compared, unlike NeoForge,
        // which checks it against the other side's when the connection is set up.
        PAYLOADS.put(type.id(), new Registration<>(type, codec, handler, toClient, version));
    }

    public static Collection<Registration<?>> registrations() {
        return PAYLOADS.values();
    }

    /**
     * Encodes the payload with its codec into a buffer, decodes it again and hands the copy to the
     * registered handler, with the receiving side's player.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, Player receiver) {
        Registration<T> registration = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload: " + payload.type().id());
        }
        if (registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent that way");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // The task runs at once on the caller's thread, before the handler returns, unlike
                // NeoForge, which queues it for the game thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
