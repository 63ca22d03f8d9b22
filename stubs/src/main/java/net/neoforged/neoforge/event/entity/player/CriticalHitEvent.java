/*
 * Stand-in for NeoForge's critical hit event (not the real loader): posted for every player attack,
 * saying whether it is critical.
 */
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private final boolean critical;

    public CriticalHitEvent(Player player, Entity target, boolean critical) {
        super(player);
        this.target = target;
        this.critical = critical;
    }

    public Entity getTarget() {
        return target;
    }

    public boolean isCriticalHit() {
        return critical;
    }
}
