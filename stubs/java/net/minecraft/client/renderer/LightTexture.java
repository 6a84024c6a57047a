// Stand-in for Minecraft 1.21.1's LightTexture: packs block and sky light into one int.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Block and sky light both at 15. */
    public static final int FULL_BRIGHT = pack(15, 15);

    /** Block light (0 to 15) in bits 4 to 7, sky light (0 to 15) in bits 20 to 23. */
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
