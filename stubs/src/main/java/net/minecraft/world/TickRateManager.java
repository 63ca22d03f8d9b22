/*
 * Stand-in for Minecraft's tick rate (not the real host): ticks per second.
 */
package net.minecraft.world;

public class TickRateManager {
    private float tickrate = 20f;

    public float tickrate() {
        return tickrate;
    }

    public void setTickRate(float tickrate) {
        this.tickrate = tickrate;
    }
}
