/*
 * Stand-in for Minecraft's entity (not the real host): id, type, level, position, rotation, the
 * movement state that decides critical hits, and a custom name.
 */
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.getAndIncrement();
    private double x, y, z;
    private float yRot, xRot;
    private Component customName;
    protected boolean removed;
    public int tickCount;
    public double fallDistance;
    public boolean onGround = true;
    public boolean inWater;
    public boolean passenger;
    public boolean sprinting;
    public boolean invisible;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getBbWidth() {
        return type.width();
    }

    public float getBbHeight() {
        return type.height();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float getPickRadius() {
        return 0f;
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85f;
    }

    /**
     * The partial tick is ignored and the current position used, whereas Minecraft interpolates
     * between the previous and current tick's position.
     */
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /**
     * Uses the current rotation whatever the partial tick, unlike Minecraft, which interpolates
     * it.
     */
    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Marks the entity removed; the level drops it on its next tick. */
    public void discard() {
        removed = true;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * The viewer is ignored here; Minecraft also lets spectators and teammates with friendly
     * invisibility see the entity.
     */
    public boolean isInvisibleTo(Player viewer) {
        return invisible;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isPassenger() {
        return passenger;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public Component getDisplayName() {
        return hasCustomName() ? customName : type.getDescription();
    }
}
