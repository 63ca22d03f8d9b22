/*
 * Stand-in for Minecraft's chat formatting codes (not the real host): the colours and styles the
 * mods use, each colour with its RGB value.
 */
package net.minecraft;

public enum ChatFormatting {
    DARK_RED(0xAA0000),
    RED(0xFF5555),
    WHITE(0xFFFFFF),
    ITALIC(-1);

    private final int rgb;

    ChatFormatting(int rgb) {
        this.rgb = rgb;
    }

    public boolean isColor() {
        return rgb >= 0;
    }

    public int getColor() {
        return rgb;
    }
}
