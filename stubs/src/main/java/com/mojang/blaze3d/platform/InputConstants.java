/*
 * Stand-in for Minecraft's input constants (not the real host): only the input device types.
 */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYBOARD }

    private InputConstants() {}
}
