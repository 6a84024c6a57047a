// Stand-in for Minecraft 1.21.1's MobEffectUtil: formats an effect's time left.
package net.minecraft.world.effect;

import java.util.Locale;
import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    private MobEffectUtil() {
    }

    /**
     * The duration, scaled by durationFactor, as minutes and seconds at tickRate ticks a second;
     * e.g. 3600 ticks at 20 a second is 03:00, and past an hour the hours come first (1:02:05).
     */
    public static Component formatDuration(MobEffectInstance instance, float durationFactor, float tickRate) {
        int ticks = (int) Math.floor(instance.getDuration() * durationFactor);
        int seconds = (int) Math.floor(ticks / tickRate);
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int rest = seconds % 60;
        String text = hours > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.ROOT, "%02d:%02d", minutes, rest);
        return Component.literal(text);
    }
}
