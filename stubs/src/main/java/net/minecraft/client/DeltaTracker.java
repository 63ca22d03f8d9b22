/*
 * Stand-in for Minecraft's frame timing (not the real host): the fraction of a tick the frame lies
 * past the last tick.
 */
package net.minecraft.client;

public record DeltaTracker(float partialTick) {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
