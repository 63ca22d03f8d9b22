/*
 * Stand-in for Minecraft's key event (not the real host): key code, scancode and modifiers.
 */
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
}
