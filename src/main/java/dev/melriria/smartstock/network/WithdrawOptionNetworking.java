/*
 * Converts lists of withdraw options to and from a registry-aware network buffer, and offers them
 * as a stream codec. Each option is written as its item id, name, max count and source position.
 * readOption reads these back in the same order, so the two methods must stay in step.
 */
package dev.melriria.smartstock.network;

import dev.melriria.smartstock.craft.WithdrawOption;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class WithdrawOptionNetworking {
    /**
     * write truncates longer lists to 256 entries, and read refuses counts above 256. A list
     * written here therefore always decodes.
     */
    private static final int MAX_OPTIONS = 256;
    private static final int MAX_NAME_LENGTH = 128;

    private WithdrawOptionNetworking() {
    }

    public static void write(final RegistryFriendlyByteBuf buffer, final List<WithdrawOption> options) {
        int count = Math.min(options.size(), MAX_OPTIONS);
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            writeOption(buffer, options.get(i));
        }
    }

    public static List<WithdrawOption> read(final RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        // Checking the count before allocating means a malformed count throws rather than building
        // an oversized list.
        if (count < 0 || count > MAX_OPTIONS) {
            throw new IllegalStateException("Invalid withdraw option count: " + count);
        }
        List<WithdrawOption> options = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            options.add(readOption(buffer));
        }
        return options;
    }

    /**
     * Encoder and decoder for the whole list, in the form packet codecs expect.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<WithdrawOption>> LIST_CODEC =
            StreamCodec.of(WithdrawOptionNetworking::write, WithdrawOptionNetworking::read);

    private static void writeOption(final RegistryFriendlyByteBuf buffer, final WithdrawOption option) {
        buffer.writeResourceLocation(option.itemId());
        // Null becomes "", so decoded options never carry a null name. Both sides use the same 128
        // limit.
        buffer.writeUtf(option.displayName() == null ? "" : option.displayName(), MAX_NAME_LENGTH);
        // maxCount is sent unchanged, with no clamping, unlike the craft option's per-craft count.
        buffer.writeVarInt(option.maxCount());
        // A null source is sent as BlockPos.ZERO and decodes as that position, not null.
        buffer.writeBlockPos(option.sourcePos() == null ? BlockPos.ZERO : option.sourcePos());
    }

    private static WithdrawOption readOption(final RegistryFriendlyByteBuf buffer) {
        ResourceLocation itemId = buffer.readResourceLocation();
        String displayName = buffer.readUtf(MAX_NAME_LENGTH);
        int maxCount = buffer.readVarInt();
        BlockPos sourcePos = buffer.readBlockPos();
        return new WithdrawOption(itemId, displayName, maxCount, sourcePos);
    }
}
