// Stand-in for Minecraft 1.21.1's BakedModel: a model ready to draw; here only its particle sprite.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    /** The sprite that stands for the whole model (its particle texture). */
    TextureAtlasSprite getParticleIcon();
}
