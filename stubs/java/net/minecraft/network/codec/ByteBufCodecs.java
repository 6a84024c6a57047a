// Stand-in for Minecraft 1.21.1's ByteBufCodecs: codecs for plain values on a netty buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /** An int in 1 to 5 bytes, 7 bits each, as the game writes it. */
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, value) -> new FriendlyByteBuf(buf).writeVarInt(value),
            buf -> new FriendlyByteBuf(buf).readVarInt());

    /** A UTF-8 text with its length; a text longer than maxLength characters fails both ways. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of(
                (buf, text) -> new FriendlyByteBuf(buf).writeUtf(text, maxLength),
                buf -> new FriendlyByteBuf(buf).readUtf(maxLength));
    }
}
