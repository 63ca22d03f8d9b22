/*
 * Stand-in for Minecraft's chat formatting codes (not the real host): the colour and style the mods
 * use.
 */
package net.minecraft;

public enum ChatFormatting {
    DARK_RED,
    ITALIC;

    public boolean isColor() {
        return this != ITALIC;
    }
}
