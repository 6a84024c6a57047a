// Stand-in for Minecraft 1.21.1's OverlayTexture: the packed overlay coordinates (hurt and flash tints).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt tint and no white flash: u 0, v 10, packed as u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;
}
