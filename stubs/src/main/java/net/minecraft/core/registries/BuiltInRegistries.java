/*
 * Stand-in for Minecraft's built-in registries (not the real host): the entity types and mob
 * effects of the stand-in, filled when this class loads.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>();

    static {
        EntityTypes.bootstrap();
        MobEffects.bootstrap();
    }

    private BuiltInRegistries() {}
}
