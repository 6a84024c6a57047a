// Stand-in for Minecraft 1.21.1's ItemRenderer: finds an item's model; draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** The atlas that item sprites lie on. */
    private static final ResourceLocation ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    /** The atlas is a grid of this many cells per side, one cell per item. */
    private static final int CELLS = 256;

    private final Map<Item, BakedModel> models = new HashMap<>();

    /**
     * The item's model. Each item gets its own model once, whose particle sprite is the next free
     * cell of the atlas, so a sprite's UVs tell which item it is: compare recorded vertex UVs with
     * {@code getModel(stack, null, null, 0).getParticleIcon()}.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return models.computeIfAbsent(stack.getItem(), item -> {
            int cell = models.size();
            float u0 = (float) (cell % CELLS) / CELLS;
            float v0 = (float) (cell / CELLS) / CELLS;
            TextureAtlasSprite sprite = new TextureAtlasSprite(ATLAS, u0, v0, u0 + 1.0F / CELLS, v0 + 1.0F / CELLS);
            return () -> sprite;
        });
    }
}
