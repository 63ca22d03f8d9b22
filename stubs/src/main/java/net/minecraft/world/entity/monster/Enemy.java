/*
 * Stand-in for Minecraft's hostile-mob marker (not the real host).
 */
package net.minecraft.world.entity.monster;

public interface Enemy {
}
