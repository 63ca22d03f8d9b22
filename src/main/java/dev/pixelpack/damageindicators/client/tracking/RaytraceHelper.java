/*
 * Finds the living entity under a player's crosshair; ClientTargetTracker uses it to pick the
 * portrait target. The look ray is cut at the first visual block, so entities behind walls are not
 * picked. Entities that are dead, spectating, invisible to the viewer or marked ignored in their
 * profile are skipped.
 */
package dev.pixelpack.damageindicators.client.tracking;

import dev.pixelpack.damageindicators.config.EntityProfileConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Computes which {@link LivingEntity} a player's crosshair is currently
 * pointing at.
 *
 * <p>Algorithm:
 * <ol>
 *     <li>Trace the look ray against blocks (fluids are ignored) to find
 *         the nearest obstruction.</li>
 *     <li>Build the entity search AABB by sweeping the player's bounding
 *         box along the look vector, inflated by one block.</li>
 *     <li>For each candidate, expand its AABB by {@code pickRadius} and
 *         check intersection along the look ray.</li>
 *     <li>Return the nearest hit closer than the block hit; an entity
 *         whose box contains the eye is returned immediately.</li>
 * </ol>
 */
public final class RaytraceHelper {

    private RaytraceHelper() {}

    /**
     * Returns the {@link LivingEntity} the player is looking at within
     * {@code maxDistance} blocks, or {@code null} if none.
     *
     * @param viewer        the player whose crosshair to use (typically {@code mc.player})
     * @param maxDistance   max ray length in blocks (hitbox-aware)
     * @param partialTick   for smooth camera interpolation
     */
    public static @Nullable LivingEntity findLookedAtLivingEntity(Player viewer, double maxDistance, float partialTick) {
        Level level = viewer.level();
        Vec3 eyePos = viewer.getEyePosition(partialTick);
        Vec3 lookVec = viewer.getViewVector(partialTick);
        Vec3 farPos = eyePos.add(lookVec.scale(maxDistance));

        BlockHitResult blockHit = level.clip(new ClipContext(
                eyePos,
                farPos,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                viewer));

        // Starts at the full range squared and shrinks to the block hit distance. endPos is cut at
        // the same point, so entity intercept tests stop at the wall.
        double maxDistSq = maxDistance * maxDistance;
        Vec3 endPos = farPos;
        if (blockHit.getType() != HitResult.Type.MISS) {
            maxDistSq = eyePos.distanceToSqr(blockHit.getLocation());
            endPos = blockHit.getLocation();
        }

        // Sweep the player's own bbox along the look ray to find candidate entities.
        AABB searchBox = viewer.getBoundingBox()
                .expandTowards(lookVec.scale(maxDistance))
                .inflate(1.0);

        // The viewer is passed as the excluded entity, so the player never picks itself.
        List<Entity> candidates = level.getEntities(viewer, searchBox, entity -> entity instanceof LivingEntity living
                && living.isAlive()
                && !living.isSpectator()
                && !living.isInvisibleTo(viewer)
                && !EntityProfileConfig.getProfile(living.getType()).ignoreMob);

        LivingEntity closest = null;
        double closestDistSq = maxDistSq;

        for (Entity candidate : candidates) {
            // Inflating by the pick radius widens small targets; an entity with radius 0 uses its
            // exact box.
            AABB hitBox = candidate.getBoundingBox().inflate(candidate.getPickRadius());
            Optional<Vec3> intercept = hitBox.clip(eyePos, endPos);

            // Returns on the first candidate whose box encloses the eye, even if an earlier
            // candidate was already recorded as closest.
            if (hitBox.contains(eyePos)) {
                // Eye is inside the entity — closest possible hit, short-circuit.
                return (LivingEntity) candidate;
            }
            if (intercept.isPresent()) {
                double distSq = eyePos.distanceToSqr(intercept.get());
                // The strict comparison keeps the first-listed entity on a tie. Because the
                // starting bound is the block distance, a wall at 3 blocks (9) still allows an
                // entity hit at 2.5 blocks (6.25).
                if (distSq < closestDistSq) {
                    closestDistSq = distSq;
                    closest = (LivingEntity) candidate;
                }
            }
        }

        return closest;
    }
}
