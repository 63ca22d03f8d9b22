/*
 * Stand-in for Minecraft's effect text helper (not the real host): an effect's remaining time as
 * m:ss (h:mm:ss past an hour), or the infinity sign.
 */
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    public static Component formatDuration(MobEffectInstance instance, float scale, float tickRate) {
        if (instance.isInfiniteDuration()) return Component.literal("\u221E");
        int seconds = (int) Math.floor(Math.floor(instance.getDuration() * scale) / tickRate);
        int hours = seconds / 3600;
        String text = hours > 0
                ? String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
        return Component.literal(text);
    }

    private MobEffectUtil() {}
}
