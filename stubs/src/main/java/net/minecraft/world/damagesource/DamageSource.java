/*
 * Stand-in for Minecraft's damage source (not the real host): who caused the damage and what hit
 * directly (the attacker itself, or its arrow).
 */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity getEntity, Entity getDirectEntity) {
}
