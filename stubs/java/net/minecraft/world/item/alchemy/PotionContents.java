// Stand-in for Minecraft 1.21.1's PotionContents: the effects a potion stack carries, and its colour.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * The game's record also names a base potion whose effects come first; the stand-in has no
 * potions, so a potion's effects are given as its custom effects.
 */
public record PotionContents(Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), List.of());
    /** The water colour a potion without effects shows. */
    private static final int BASE_POTION_COLOR = -13083194;

    public PotionContents {
        customEffects = List.copyOf(customEffects);
    }

    public PotionContents(List<MobEffectInstance> customEffects) {
        this(Optional.empty(), customEffects);
    }

    /** Hands each effect, a fresh copy, to the action. */
    public void forEachEffect(Consumer<MobEffectInstance> action) {
        for (MobEffectInstance effect : customEffects) {
            action.accept(new MobEffectInstance(effect));
        }
    }

    public boolean hasEffects() {
        return !customEffects.isEmpty();
    }

    /**
     * The custom colour, else the effects' colours mixed by amplifier (visible effects only), as
     * an opaque ARGB int; the water colour when there is none.
     */
    public int getColor() {
        if (customColor.isPresent()) {
            return customColor.get();
        }
        int red = 0;
        int green = 0;
        int blue = 0;
        int weight = 0;
        for (MobEffectInstance effect : customEffects) {
            if (effect.isVisible()) {
                int color = effect.getEffect().value().getColor();
                int n = effect.getAmplifier() + 1;
                red += n * (color >> 16 & 0xFF);
                green += n * (color >> 8 & 0xFF);
                blue += n * (color & 0xFF);
                weight += n;
            }
        }
        if (weight == 0) {
            return BASE_POTION_COLOR;
        }
        return 0xFF000000 | (red / weight) << 16 | (green / weight) << 8 | (blue / weight);
    }
}
