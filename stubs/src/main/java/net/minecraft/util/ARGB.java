/*
 * Stand-in for Minecraft's packed-colour helpers (not the real host): 0xAARRGGBB ints.
 */
package net.minecraft.util;

public final class ARGB {
    public static int alpha(int argb) {
        return argb >>> 24;
    }

    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    public static int opaque(int rgb) {
        return color(255, rgb);
    }

    private ARGB() {}
}
