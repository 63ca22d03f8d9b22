/*
 * Stand-in for Minecraft's display-ordered text (not the real host): just the resolved string.
 */
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
