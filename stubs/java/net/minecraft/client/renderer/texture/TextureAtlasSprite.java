// Stand-in for Minecraft 1.21.1's TextureAtlasSprite: one image's place on a texture atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final float u0;
    private final float v0;
    private final float u1;
    private final float v1;

    /** A sprite covering u0..u1 and v0..v1 (0 to 1) of the atlas texture. */
    public TextureAtlasSprite(ResourceLocation atlasLocation, float u0, float v0, float u1, float v1) {
        this.atlasLocation = atlasLocation;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    /** The atlas texture this sprite lies on. */
    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }
}
