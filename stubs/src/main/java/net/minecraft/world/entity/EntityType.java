/*
 * Stand-in for Minecraft's entity type (not the real host): a factory with the type's size, base
 * health and plain display name.
 */
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    private final float maxHealth;
    private final String name;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height, float maxHealth, String name) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.name = name;
    }

    /**
     * Ignores the reason and never gives null here; Minecraft returns null when the type's feature
     * flags are disabled.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.apply(this, level);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float maxHealth() {
        return maxHealth;
    }

    public Component getDescription() {
        return Component.literal(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
