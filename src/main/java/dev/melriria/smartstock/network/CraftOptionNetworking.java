/*
 * Converts lists of craft options to and from a registry-aware network buffer, and exposes the
 * pair as a stream codec. write sends a varint count and then each option's fields. read must
 * consume exactly the same fields in the same order, so writeOption and readOption have to change
 * together.
 */
package dev.melriria.smartstock.network;

import dev.melriria.smartstock.craft.CraftOption;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class CraftOptionNetworking {
    /**
     * This cap is shared by both directions. write keeps only the first 256 entries of a longer
     * list, and read rejects any count above 256, so output from write always passes read's check.
     */
    private static final int MAX_OPTIONS = 256;
    private static final int MAX_NAME_LENGTH = 128;

    private CraftOptionNetworking() {
    }

    public static void write(final RegistryFriendlyByteBuf buffer, final List<CraftOption> options) {
        int count = Math.min(options.size(), MAX_OPTIONS);
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            writeOption(buffer, options.get(i));
        }
    }

    public static List<CraftOption> read(final RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        // The count is validated before the list is allocated. A corrupt or negative count
        // therefore fails at once instead of sizing the ArrayList.
        if (count < 0 || count > MAX_OPTIONS) {
            throw new IllegalStateException("Invalid craft option count: " + count);
        }
        List<CraftOption> options = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            options.add(readOption(buffer));
        }
        return options;
    }

    /**
     * Pairs write as the encoder with read as the decoder, for use wherever a packet codec needs
     * the whole list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<CraftOption>> LIST_CODEC =
            StreamCodec.of(CraftOptionNetworking::write, CraftOptionNetworking::read);

    private static void writeOption(final RegistryFriendlyByteBuf buffer, final CraftOption option) {
        buffer.writeResourceLocation(option.recipeId());
        buffer.writeResourceLocation(option.resultItemId());
        // A null name is sent as an empty string, so the receiver sees "" rather than null.
        // readUtf uses the same 128 limit as this call.
        buffer.writeUtf(option.displayName() == null ? "" : option.displayName(), MAX_NAME_LENGTH);
        buffer.writeVarInt(option.maxCount());
        // The value is clamped to at least 1 here and again in readOption. A stored 0 or negative
        // value therefore arrives as 1 whichever side produced it.
        buffer.writeVarInt(Math.max(1, option.resultPerCraft()));
        // A missing source is sent as BlockPos.ZERO and comes back as that position, not as null.
        buffer.writeBlockPos(option.sourcePos() == null ? BlockPos.ZERO : option.sourcePos());
    }

    private static CraftOption readOption(final RegistryFriendlyByteBuf buffer) {
        ResourceLocation recipeId = buffer.readResourceLocation();
        ResourceLocation resultItemId = buffer.readResourceLocation();
        String displayName = buffer.readUtf(MAX_NAME_LENGTH);
        int maxCount = buffer.readVarInt();
        int resultPerCraft = buffer.readVarInt();
        BlockPos sourcePos = buffer.readBlockPos();
        return new CraftOption(recipeId, resultItemId, displayName, maxCount, Math.max(1, resultPerCraft), sourcePos);
    }
}
