// Stand-in for Minecraft 1.21.1's MobEffect: a kind of status effect, with its colour and whether it acts at once.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class MobEffect {
    private final int color;
    private final boolean instantenous;

    /** An effect with the RGB colour; an instantaneous one acts once when applied (like instant health). */
    public MobEffect(int color, boolean instantenous) {
        this.color = color;
        this.instantenous = instantenous;
    }

    public int getColor() {
        return color;
    }

    public boolean isInstantenous() {
        return instantenous;
    }

    /**
     * Acts once on the target for an instantaneous effect. The stand-in's effects carry no action
     * of their own, so this does nothing; a subclass (or a test's effect) can override it.
     */
    public void applyInstantenousEffect(@Nullable Entity source, @Nullable Entity indirectSource, LivingEntity target,
            int amplifier, double health) {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(this));
    }
}
