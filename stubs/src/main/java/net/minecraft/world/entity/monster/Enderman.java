/*
 * Stand-in for Minecraft's Enderman (not the real host).
 */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly; Minecraft's enderman extends Monster.
 */
public class Enderman extends Mob implements NeutralMob, Enemy {
    public Enderman(EntityType<? extends Enderman> type, Level level) {
        super(type, level);
    }
    public boolean angry;
    public boolean creepy;

    @Override
    public boolean isAngry() {
        return angry;
    }

    public boolean isCreepy() {
        return creepy;
    }
}
