/*
 * Stand-in for Minecraft's debug screen, F3 (not the real host): shown or not.
 */
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

    public void toggleOverlay() {
        shown = !shown;
    }
}
