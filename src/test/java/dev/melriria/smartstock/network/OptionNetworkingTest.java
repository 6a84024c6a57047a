/*
 * Round-trips craft and withdraw option lists through their list codecs on a heap buffer. It
 * checks what the writer substitutes for missing values and the limits enforced on both read and
 * write.
 */
package dev.melriria.smartstock.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.melriria.smartstock.craft.CraftOption;
import dev.melriria.smartstock.craft.WithdrawOption;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class OptionNetworkingTest {
    private static final ResourceLocation STICK = ResourceLocation.withDefaultNamespace("stick");

    private static RegistryFriendlyByteBuf buffer() {
        // An empty registry access is enough, since these round trips pass without registry
        // lookups.
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
    }

    @Test
    void craftOptionsReadBackAsWritten() {
        List<CraftOption> options = List.of(
                new CraftOption(ResourceLocation.fromNamespaceAndPath("test", "sticks"), STICK, "Stick", 12, 4, new BlockPos(-30, 70, 1200)),
                new CraftOption(ResourceLocation.fromNamespaceAndPath("test", "other"), STICK, null, 1, 0, null));
        RegistryFriendlyByteBuf buffer = buffer();

        CraftOptionNetworking.LIST_CODEC.encode(buffer, options);
        List<CraftOption> read = CraftOptionNetworking.LIST_CODEC.decode(buffer);

        assertEquals(options.get(0), read.get(0));
        // The null label comes back as an empty string, 0 results per craft as 1, and the null
        // position as BlockPos.ZERO.
        assertEquals(new CraftOption(options.get(1).recipeId(), STICK, "", 1, 1, BlockPos.ZERO), read.get(1));
        // Nothing is left unread, so any field written after the list would decode from the right
        // place.
        assertEquals(0, buffer.readableBytes());
    }

    @Test
    void withdrawListsAreCutTo256AndBadCountsRefused() {
        List<WithdrawOption> options = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            options.add(new WithdrawOption(STICK, "Stick " + i, i, new BlockPos(i, -64, -i)));
        }
        RegistryFriendlyByteBuf buffer = buffer();

        WithdrawOptionNetworking.LIST_CODEC.encode(buffer, options);

        // Of the 300 entries written, only the first 256 come back, in order.
        assertEquals(options.subList(0, 256), WithdrawOptionNetworking.LIST_CODEC.decode(buffer));
        RegistryFriendlyByteBuf bad = buffer();
        // A bare count of 257 is over the limit, and read throws before reading any entry.
        bad.writeVarInt(257);
        assertThrows(IllegalStateException.class, () -> WithdrawOptionNetworking.read(bad));
        // A 129-character label is refused on write.
        assertThrows(IllegalArgumentException.class,
                () -> WithdrawOptionNetworking.write(buffer(), List.of(new WithdrawOption(STICK, "x".repeat(129), 1))));
    }
}
