/*
 * Stand-in for Minecraft's input marker (not the real host): any key or mouse input.
 */
package net.minecraft.client.input;

public interface InputWithModifiers {
}
