/*
 * Stand-in for Minecraft's entity type list (not the real host): the registered types of the
 * stand-in world, living and not, and the bosses tag.
 */
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.fish.Pufferfish;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.neoforged.neoforge.common.Tags;

public final class EntityTypes {
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6f, 1.95f, 20, "Zombie");
    public static final EntityType<Pig> PIG = register("pig", Pig::new, 0.9f, 0.9f, 10, "Pig");
    public static final EntityType<Enderman> ENDERMAN = register("enderman", Enderman::new, 0.6f, 2.9f, 40, "Enderman");
    public static final EntityType<Piglin> PIGLIN = register("piglin", Piglin::new, 0.6f, 1.95f, 16, "Piglin");
    public static final EntityType<Goat> GOAT = register("goat", Goat::new, 0.9f, 1.3f, 10, "Goat");
    public static final EntityType<Llama> LLAMA = register("llama", Llama::new, 0.9f, 1.87f, 22, "Llama");
    public static final EntityType<Pufferfish> PUFFERFISH = register("pufferfish", Pufferfish::new, 0.7f, 0.7f, 3, "Pufferfish");
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9f, 3.5f, 300, "Wither");
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, 16f, 8f, 200, "Ender Dragon");
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9f, 2.9f, 500, "Warden");
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5f, 1.975f, 20, "Armor Stand");
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5f, 0.5f, 0, "Arrow");
    /**
     * Creating a player throws here; Minecraft's player type has a factory that creates nothing
     * and gives null.
     */
    public static final EntityType<Player> PLAYER = register("player", (type, level) -> {
        throw new UnsupportedOperationException("players join, they are not created");
    }, 0.6f, 1.8f, 20, "Player");

    static {
        BuiltInRegistries.ENTITY_TYPE.tag(Tags.EntityTypes.BOSSES, WITHER, ENDER_DRAGON);
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, net.minecraft.world.level.Level, T> factory,
                                                             float width, float height, float maxHealth, String displayName) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name),
                new EntityType<>(factory, width, height, maxHealth, displayName));
    }

    /** Loads the constants above. */
    public static void bootstrap() {
    }

    private EntityTypes() {}
}
