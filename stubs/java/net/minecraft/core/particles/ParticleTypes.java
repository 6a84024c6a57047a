// Stand-in for Minecraft 1.21.1's ParticleTypes: the vanilla particles the mod shows.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType SPLASH = register("splash", new SimpleParticleType(false));
    public static final SimpleParticleType WITCH = register("witch", new SimpleParticleType(false));
    public static final SimpleParticleType DRIPPING_WATER = register("dripping_water", new SimpleParticleType(false));

    private ParticleTypes() {
    }

    /** Makes sure the vanilla particles are registered. */
    public static void bootstrap() {
    }

    private static SimpleParticleType register(String path, SimpleParticleType type) {
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(path), type);
    }
}
