/*
 * Stand-in for Minecraft's texture (not the real host).
 */
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
