// Stand-in for Minecraft 1.21.1's MobEffect: a kind of status effect, with its category, colour and whether it acts at once.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final boolean instantenous;

    /** An effect of the category with the RGB colour; an instantaneous one acts once when applied (like instant health). */
    public MobEffect(MobEffectCategory category, int color, boolean instantenous) {
        this.category = category;
        this.color = color;
        this.instantenous = instantenous;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    /** The language key of the effect's name, e.g. effect.minecraft.speed. */
    public String getDescriptionId() {
        return BuiltInRegistries.MOB_EFFECT.getKey(this).toLanguageKey("effect");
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
