/*
 * Stand-in for Minecraft's typed context key (not the real host).
 */
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {
}
