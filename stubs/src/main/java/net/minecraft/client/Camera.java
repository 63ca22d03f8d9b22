/*
 * Stand-in for Minecraft's camera (not the real host): where it is and which entity it follows.
 */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record Camera(Vec3 position, Entity entity) {
}
