/*
 * Stand-in for NeoForge's common tags (not the real loader).
 */
package net.neoforged.neoforge.common;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class Tags {
    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = new TagKey<>(Identifier.fromNamespaceAndPath("c", "bosses"));

        private EntityTypes() {}
    }

    private Tags() {}
}
