/*
 * Stand-in for Minecraft's player (not the real host): a living entity with a name and an attack
 * strength that recharges between swings.
 */
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    /** 1 when fully charged; the stand-in sets it directly. */
    public float attackStrength = 1f;

    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(name);
    }

    public float getAttackStrengthScale(float partialTick) {
        return attackStrength;
    }
}
