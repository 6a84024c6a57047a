// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the game's id maps.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * These registries are never frozen, so later registering works; the game freezes built-in
 * registries after bootstrap and refuses later registration.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(null);
    public static final Registry<MenuType<?>> MENU = new Registry<>(null);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(null);

    static {
        Blocks.bootstrap();
        Items.bootstrap();
        MobEffects.bootstrap();
        ParticleTypes.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
