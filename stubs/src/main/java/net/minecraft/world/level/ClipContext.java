/*
 * Stand-in for Minecraft's ray-trace request (not the real host): the segment to trace and which
 * blocks and fluids stop it.
 */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    public enum Block { VISUAL }

    public enum Fluid { NONE }
}
