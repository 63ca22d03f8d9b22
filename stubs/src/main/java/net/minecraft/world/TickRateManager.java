/*
 * Stand-in for Minecraft's tick rate (not the real host): ticks per second.
 */
package net.minecraft.world;

public class TickRateManager {
    public float tickrate() {
        return 20f;
    }
}
