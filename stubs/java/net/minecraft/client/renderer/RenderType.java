// Stand-in for Minecraft 1.21.1's RenderType: names how a batch of vertices is drawn; here a plain named value.
package net.minecraft.client.renderer;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Textured entity quads with cut-out transparency, drawn from both sides. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    /** Coloured line segments, two vertices each. */
    public static RenderType lines() {
        return new RenderType("lines", null);
    }

    /** Text glyphs from the font texture. */
    public static RenderType text(ResourceLocation fontTexture) {
        return new RenderType("text", fontTexture);
    }

    /** Text glyphs drawn through blocks. */
    public static RenderType textSeeThrough(ResourceLocation fontTexture) {
        return new RenderType("text_see_through", fontTexture);
    }

    /** Text glyphs pushed slightly towards the viewer. */
    public static RenderType textPolygonOffset(ResourceLocation fontTexture) {
        return new RenderType("text_polygon_offset", fontTexture);
    }

    /** Two render types are equal when their name and texture are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
