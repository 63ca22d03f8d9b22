/*
 * Stand-in for Minecraft's living entity (not the real host): health, absorption, active effects
 * (counted down each tick), baby flag, and the last hurt by a mob.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    private float absorption;
    private boolean baby;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private LivingEntity lastHurtByMob;
    public int hurtTime;
    public int hurtDuration = 10;
    public boolean climbing;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = type.maxHealth();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0f, Math.min(getMaxHealth(), health));
    }

    /**
     * Fixed per type here; Minecraft reads the max-health attribute, which can differ per entity.
     */
    public float getMaxHealth() {
        return getType().maxHealth();
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0f, absorption);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0f;
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    /**
     * Replaces an existing effect of that kind outright; Minecraft merges the two, keeping the
     * stronger or longer one.
     */
    public void addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    /** Counts every effect down one tick and drops the ones that ran out. */
    public void tickEffects() {
        effects.values().removeIf(effect -> !effect.tick());
    }

    public boolean onClimbable() {
        return climbing;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
    }
}
