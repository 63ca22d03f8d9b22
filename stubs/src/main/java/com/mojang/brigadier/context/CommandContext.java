/*
 * Stand-in for Brigadier's command context (not the real library): the source running the command.
 */
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {
}
