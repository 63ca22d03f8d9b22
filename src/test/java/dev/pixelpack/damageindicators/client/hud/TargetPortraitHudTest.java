/*
 * The target portrait HUD layer in a running client: what it shows for the mob under the
 * crosshair (name, health, bar, potion tray, disposition badge), how long it lingers, and when it
 * stays hidden.
 */
package dev.pixelpack.damageindicators.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launch;
import standin.StandInGame;

/**
 * One client is shared by all tests. The profiles file is written before start, so the pig's
 * override and the armor stand's ignore flag are loaded at launch.
 */
class TargetPortraitHudTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static ServerPlayer steve;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/damageindicators-entities.json"),
                "{\"minecraft:pig\":{\"nameOverride\":\"Porky\"},\"minecraft:armor_stand\":{\"ignoreMob\":true}}");
        game = Launch.game(dir, "client");
        steve = game.joinLocal("Steve", 0.5, 64, 0.5);
    }

    /** Clears the world of mobs and blocks, puts a new mob 4 blocks ahead, looks at it, ticks. */
    static <T extends LivingEntity> T ahead(EntityType<T> type) {
        // Earlier mobs and placed blocks are removed from both the server and the client level, so
        // they can't become the target or block the view.
        game.level().getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
        game.level().blocks.clear();
        game.mc.level.blocks.clear();
        T mob = game.spawn(type, 0.5, 64, 4.5);
        // The mob stands 4 blocks ahead of Steve. Aiming at half its bounding-box height hits its
        // body.
        game.lookAt(new Vec3(0.5, 64 + mob.getBbHeight() / 2, 4.5));
        game.tick();
        return mob;
    }

    static List<String> texts() {
        return game.renderFrame().gui().texts();
    }

    static Draw blit(List<Draw> draws, String file) {
        // Returns the first blit whose texture path ends with the file name, and throws if there
        // is none.
        return draws.stream().filter(d -> d.texture() != null && d.texture().getPath().endsWith(file)).findFirst().orElseThrow();
    }

    /** The type-icon sheet column of the badge drawn this frame. */
    static int badge() {
        // Treats the sheet as five equal columns, so a u0 of 0.4 gives column 2.
        return Math.round(blit(game.renderFrame().gui().draws(), "type_icons.png").u0() * 5);
    }

    static int badgeOf(EntityType<? extends LivingEntity> type) {
        ahead(type);
        return badge();
    }

    @Test
    void portraitShowsNameHealthBarAndPotionTrayOfTheMobLookedAt() {
        Zombie zombie = ahead(EntityTypes.ZOMBIE);
        // A zombie's maximum is 20, so health 8 and absorption 4 show as "8+4/20".
        zombie.setHealth(8);
        zombie.setAbsorptionAmount(4);
        // The server syncs its effects to the client within 10 ticks.
        zombie.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 240, 0));
        // After 10 ticks, 240 - 10 = 230 ticks of regeneration are left. That is 11.5 seconds,
        // shown as "0:11".
        game.tick(10);
        List<Draw> draws = game.renderFrame().gui().draws();
        assertEquals(List.of("Zombie", "8+4/20", "0:11", "Minecraft"),
                draws.stream().filter(d -> d.kind() == Draw.Kind.TEXT).map(Draw::text).toList());
        Draw back = blit(draws, "damage.png"), health = blit(draws, "health.png");
        // The health bar covers 8 of 20, that is 0.4 of the background width; absorption does not
        // lengthen it.
        assertEquals(0.4, (health.x1() - health.x0()) / (back.x1() - back.x0()), 0.01);
        // u1 of 0.4 shows that the bar texture is cropped, not squeezed.
        assertEquals(0.4, health.u1(), 0.01);
        assertTrue(draws.stream().anyMatch(d -> d.kind() == Draw.Kind.ENTITY && d.text().equals("minecraft:zombie")));
        assertEquals("mob_effect/regeneration", draws.stream().filter(d -> d.kind() == Draw.Kind.SPRITE)
                .findFirst().orElseThrow().texture().getPath());

        for (var effect : List.of(MobEffects.NIGHT_VISION, MobEffects.FIRE_RESISTANCE, MobEffects.SPEED,
                MobEffects.SLOWNESS, MobEffects.STRENGTH, MobEffects.POISON)) {
            // Seven effects are now active but only six icon sprites are drawn, so the tray holds
            // at most six.
            zombie.addEffect(new MobEffectInstance(effect, 600, 0));
        }
        game.tick(10);
        assertEquals(6, game.renderFrame().gui().draws().stream().filter(d -> d.kind() == Draw.Kind.SPRITE).count());
    }

    @Test
    void badgeColumnFollowsTheDisposition() {
        // Pig is column 0; goat and a calm enderman are column 1.
        assertEquals(0, badgeOf(EntityTypes.PIG));
        assertEquals(1, badgeOf(EntityTypes.GOAT));
        assertEquals(1, badgeOf(EntityTypes.ENDERMAN));
        // An angered enderman moves to column 2, the same as a zombie.
        ahead(EntityTypes.ENDERMAN).angry = true;
        game.tick();
        assertEquals(2, badge());
        assertEquals(2, badgeOf(EntityTypes.ZOMBIE));
        // A friendly mob that just hurt the player is shown as hostile.
        LivingEntity pig = ahead(EntityTypes.PIG);
        // A pig that just hurt the player gets the hostile badge, column 2.
        game.hurt(steve, new DamageSource(pig, pig), 1);
        game.tick();
        assertEquals(2, badge());
        // Wither uses column 4.
        assertEquals(4, badgeOf(EntityTypes.WITHER));
        // Another player, 4 blocks to the side and looked at directly, uses column 3.
        game.joinRemote("Alex", true, 4.5, 64, 0.5);
        game.lookAt(new Vec3(4.5, 65, 0.5));
        game.tick();
        assertEquals(3, badge());
    }

    @Test
    void nameplateShowsProfileOverrideCustomNameOrBabyPrefixAndNothingForIgnoredMobs() {
        // The profile's nameOverride "Porky" replaces Pig.
        assertEquals("Porky", texts(EntityTypes.PIG).get(0));
        // A baby gets the "Baby " prefix. Each ahead call spawns a new mob, so the next zombie is
        // not a baby.
        ahead(EntityTypes.ZOMBIE).setBaby(true);
        game.tick();
        assertEquals("Baby Zombie", texts().get(0));
        // A custom name replaces the type name.
        ahead(EntityTypes.ZOMBIE).setCustomName(Component.literal("Bob"));
        game.tick();
        assertEquals("Bob", texts().get(0));
        // An ignored type draws no portrait text at all.
        assertTrue(texts(EntityTypes.ARMOR_STAND).isEmpty());
    }

    static List<String> texts(EntityType<? extends LivingEntity> type) {
        ahead(type);
        return texts();
    }

    @Test
    void portraitLingersForTheConfiguredLifetime() {
        DIClientConfig cfg = DIClientConfig.get();
        Vec3 away = new Vec3(0.5, 65, -10);
        try {
            // With 40 ticks, a portrait the player has looked away from still shows after 39 ticks
            // and is gone on the 40th.
            cfg.portraitLifetimeTicks = 40;
            ahead(EntityTypes.ZOMBIE);
            game.lookAt(away);
            game.tick(39);
            assertEquals("Zombie", texts().get(0));
            game.tick();
            assertTrue(texts().isEmpty());

            // -1 keeps the portrait even 700 ticks after looking away, until the mob dies.
            cfg.portraitLifetimeTicks = -1;
            Zombie zombie = ahead(EntityTypes.ZOMBIE);
            game.lookAt(away);
            game.tick(700);
            assertEquals("Zombie", texts().get(0));
            zombie.setHealth(0);
            game.tick();
            assertTrue(texts().isEmpty());

            // With 0, the next frame after looking away draws nothing, even without a tick.
            cfg.portraitLifetimeTicks = 0;
            ahead(EntityTypes.ZOMBIE);
            game.lookAt(away);
            assertTrue(texts().isEmpty());
        } finally {
            // Restores 0, the value the other tests expect.
            cfg.portraitLifetimeTicks = 0;
        }
    }

    @Test
    void portraitHiddenUnderAScreenOnTheDebugScreenWhenDeniedAndBehindABlock() throws Exception {
        ahead(EntityTypes.ZOMBIE);
        // Chat does not hide the portrait, but any other screen does.
        game.openScreen(new ChatScreen());
        assertEquals("Zombie", texts().get(0));
        game.openScreen(new Screen(Component.literal("Options")) {});
        assertTrue(texts().isEmpty());
        game.openScreen(null);
        // The debug screen hides it. The second toggle turns it off again for the later checks.
        game.mc.getDebugOverlay().toggleOverlay();
        assertTrue(texts().isEmpty());
        game.mc.getDebugOverlay().toggleOverlay();

        allowPortrait(false);
        assertTrue(texts().isEmpty());
        allowPortrait(true);
        assertEquals("Zombie", texts().get(0));

        // The block at z 2 lies between Steve's eyes and the zombie at z 4.5, so the view is
        // blocked and nothing is drawn.
        game.placeBlock(0, 65, 2);
        assertTrue(texts().isEmpty());
    }

    /** The operator edits the server settings and runs direload. */
    static void allowPortrait(boolean allow) throws Exception {
        Path toml = dir.resolve("config/damageindicators-local.toml");
        // Only a line that reads exactly "allowPortrait = true" or "allowPortrait = false" is
        // switched. The tick lets the reloaded setting reach the client.
        Files.writeString(toml, Files.readString(toml).replace("allowPortrait = " + !allow, "allowPortrait = " + allow));
        game.runCommand("direload", 2);
        game.tick();
    }
}
