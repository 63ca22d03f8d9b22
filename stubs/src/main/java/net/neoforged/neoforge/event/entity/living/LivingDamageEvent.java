/*
 * Stand-in for NeoForge's living damage events (not the real loader): Post comes after the damage
 * was applied.
 */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class LivingDamageEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    public static class Post extends LivingDamageEvent {
        private final float inflicted;

        public Post(LivingEntity entity, DamageSource source, float inflicted) {
            super(entity, source);
            this.inflicted = inflicted;
        }

        public float getInflictedDamage() {
            return inflicted;
        }
    }
}
