/*
 * Stand-in for Minecraft's render pipeline (not the real host): just a name.
 */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
