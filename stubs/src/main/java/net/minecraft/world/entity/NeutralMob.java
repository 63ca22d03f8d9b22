/*
 * Stand-in for Minecraft's neutral-mob interface (not the real host): a mob that can be angered.
 */
package net.minecraft.world.entity;

public interface NeutralMob {
    boolean isAngry();
}
