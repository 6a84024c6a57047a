// Stand-in for Minecraft 1.21.1's MobEffectInstance: an effect with its duration, amplifier and display flags.
package net.minecraft.world.effect;

import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    /**
     * Stays fixed: this stub has no tick, so the time left never counts down as it does in the
     * game.
     */
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = Objects.requireNonNull(effect, "effect");
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(amplifier, 255));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** A separate copy of the instance. */
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    /** Ticks left. */
    public int getDuration() {
        return duration;
    }

    /** The level above I: 0 is level I, 1 is level II. */
    public int getAmplifier() {
        return amplifier;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The language key of the effect's name. */
    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.equals(other);
    }

    /** The instance as {id, amplifier, duration, ambient, show_particles, show_icon}. */
    public Tag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.MOB_EFFECT.getKey(effect.value()).toString());
        tag.putByte("amplifier", (byte) amplifier);
        tag.putInt("duration", duration);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    /** Reads what save wrote; null when the id is missing or names no registered effect. */
    @Nullable
    public static MobEffectInstance load(CompoundTag tag) {
        if (!tag.contains("id", Tag.TAG_STRING)) {
            return null;
        }
        ResourceLocation id;
        try {
            id = ResourceLocation.parse(tag.getString("id"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        Optional<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getOptional(id);
        if (effect.isEmpty()) {
            return null;
        }
        boolean visible = !tag.contains("show_particles") || tag.getBoolean("show_particles");
        boolean showIcon = tag.contains("show_icon") ? tag.getBoolean("show_icon") : visible;
        return new MobEffectInstance(Holder.direct(effect.get()), tag.getInt("duration"),
                tag.getByte("amplifier") & 0xFF, tag.getBoolean("ambient"), visible, showIcon);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MobEffectInstance other
                && duration == other.duration && amplifier == other.amplifier && ambient == other.ambient
                && visible == other.visible && showIcon == other.showIcon && effect.equals(other.effect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(effect, duration, amplifier, ambient, visible, showIcon);
    }

    @Override
    public String toString() {
        // The game prints the language key, leaves out the level at amplifier 0 and adds any
        // particle or icon flag that is off; this stub always prints the registry id and the
        // level.
        return effect.value() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
