/*
 * Stand-in for Minecraft's mouse button event (not the real host): pointer position and button.
 */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) implements InputWithModifiers {
}
