/*
 * Stand-in for Minecraft's text style (not the real host): a colour (or none) and an italic flag.
 */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean italic) {
    public static final Style EMPTY = new Style(null, false);

    /** A colour code replaces the colour; ITALIC turns italics on. */
    public Style applyFormat(ChatFormatting format) {
        return format.isColor() ? new Style(format, italic) : new Style(color, true);
    }
}
