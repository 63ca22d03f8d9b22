/*
 * Stand-in for Minecraft's HUD (not the real host): only the mob effect sprite lookup.
 */
package net.minecraft.client.gui;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public final class Hud {
    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return Identifier.withDefaultNamespace("mob_effect/" + effect.key().getPath());
    }

    private Hud() {}
}
