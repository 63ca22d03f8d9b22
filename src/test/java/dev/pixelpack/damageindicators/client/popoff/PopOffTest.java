/*
 * Floating pop-offs (job 9) in the stand-in game: numbers from client health changes, server
 * pop-off payloads and the local player's critical hits; their motion and lifespan; and the level
 * render's text (fade, dropping, depth mode).
 */
package dev.pixelpack.damageindicators.client.popoff;

import static net.minecraft.client.gui.Font.DisplayMode.NORMAL;
import static net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector.SubmittedText;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launch;
import standin.StandInGame;

class PopOffTest {
    /**
     * One folder for the whole class, since the client game is launched once and shared by every
     * test.
     */
    @TempDir
    static Path dir;
    static StandInGame game;
    static ServerPlayer steve;
    /**
     * The live settings object: tests that change a field put it back in a finally block, or later
     * tests would run with it changed.
     */
    static DIClientConfig cfg;

    @BeforeAll
    static void start() throws Exception {
        // Sets the game folder and the side as system properties, then launches. Each test class
        // runs in its own JVM, so this runs once per class.
        game = Launch.game(dir, "client");
        // The server-side player at the origin; game.mc.player is the client's view of the same
        // player, and the crit checks read that one.
        steve = game.joinLocal("Steve", 0, 64, 0);
        cfg = DIClientConfig.get();
    }

    /** Earlier pop-offs (28 ticks at most) run out; frames show the current tick. */
    @BeforeEach
    void settle() {
        // Other tests set the partial tick to 0 or 0.9, so it goes back to 1 here before any frame
        // is drawn.
        game.partialTick = 1;
        game.tick(30);
    }

    static List<SubmittedText> frame() {
        return game.renderFrame().level().texts;
    }

    static SubmittedText one(List<SubmittedText> frame, String text) {
        List<SubmittedText> found = frame.stream().filter(t -> t.text().equals(text)).toList();
        // Fails on none or on duplicates, and prints the whole frame so the failure shows what was
        // drawn.
        assertEquals(1, found.size(), frame.toString());
        return found.get(0);
    }

    static List<String> texts() {
        // Sorted by string order, so lists can be compared without caring about the order texts
        // were submitted: '+' sorts before digits and 'C' after them, giving "+4", "2", "5",
        // "Critical!".
        return frame().stream().map(SubmittedText::text).sorted().toList();
    }

    /** Grounded, still, fully charged. */
    static LocalPlayer stand() {
        LocalPlayer p = game.mc.player;
        p.fallDistance = 0;
        p.onGround = true;
        p.climbing = p.inWater = p.passenger = p.sprinting = false;
        // A strength of 1 is a full charge. The crit test lowers it to 0.9 to break the crit.
        p.attackStrength = 1;
        return p;
    }

    static LivingEntity zombie(double x, double z) {
        LivingEntity zombie = game.spawn(EntityTypes.ZOMBIE, x, 64, z);
        // The tick lets the client see the zombie and record its starting health. A mob first seen
        // already hurt shows no number, as the next test checks.
        game.tick();
        return zombie;
    }

    @Test
    void hittingAZombieShowsItsDamageRiseFallAndGoThenAHealAndAJumpCritButNothingWhenOff() {
        LivingEntity zombie = zombie(0, 5);
        game.attack(steve, zombie, 6);
        game.tick();
        SubmittedText six = one(frame(), "6");
        assertEquals(0xFF000000 | cfg.damageColor, six.color());
        assertEquals(0, six.position().x, 0.2);
        assertEquals(5, six.position().z, 0.2);
        // Expected spawn height: feet at 64, plus the zombie's 1.95 height, plus 0.15.
        double start = 64 + 1.95 + 0.15, top = start;
        for (int i = 1; i < cfg.popOffLifespanTicks - 2; i++) {
            double y = one(frame(), "6").position().y;
            // Only the first four frames must each be higher than the last. After that the loop
            // just tracks the peak.
            assertTrue(i > 4 || y > top, "rises first");
            top = Math.max(top, y);
            game.tick();
        }
        // Near the end of its life the number still shows, but it has dropped below where it
        // started. Two more ticks remove it.
        assertTrue(one(frame(), "6").position().y < start, "then falls");
        game.tick(2);
        assertEquals(List.of(), texts());

        // Health was 20 − 6 = 14, so setting 17 shows a heal of "+3".
        zombie.setHealth(17);
        game.tick();
        assertEquals(0xFF000000 | cfg.healColor, one(frame(), "+3").color());

        LivingEntity target = game.client(zombie);
        // The client player is made to be falling and off the ground, so the attack counts as a
        // crit.
        stand().fallDistance = 1;
        game.mc.player.onGround = false;
        game.attack(steve, zombie, 2);
        // No tick has run, so the crit label is spawned at attack time, and the 2 damage has not
        // yet been seen as a health drop.
        SubmittedText crit = one(frame(), "Critical!");
        assertEquals(0xFF000000 | cfg.criticalColor, crit.color());
        // The label sits 0.45 above the mob's height, 0.3 above where numbers start.
        assertEquals(target.getY() + 1.95 + 0.45, crit.position().y, 1e-4);

        game.tick(30);
        // The player is still in the falling state set above, so this also checks that no crit
        // label appears while pop-offs are off.
        cfg.popOffsEnabled = false;
        try {
            game.attack(steve, zombie, 2);
            zombie.setHealth(20);
            game.tick(2);
            assertEquals(List.of(), texts());
        } finally {
            cfg.popOffsEnabled = true;
            stand();
        }
    }

    @Test
    void noNumberOnFirstSightForAnIgnoredMobBeyond48BlocksOrForOneselfInFirstPerson() {
        LivingEntity fresh = game.spawn(EntityTypes.ZOMBIE, -4, 64, 0);
        // Spawned and hurt in the same tick, so the client first sees it at 10 and shows nothing.
        fresh.setHealth(10);
        LivingEntity armorStand = game.spawn(EntityTypes.ARMOR_STAND, 4, 64, 0);
        // 49 blocks from Steve is past the 48-block limit; the zombie at 47 is inside it.
        LivingEntity far = game.spawn(EntityTypes.ZOMBIE, 0, 64, 49);
        LivingEntity near = game.spawn(EntityTypes.ZOMBIE, 0, 64, 47);
        game.tick();
        for (LivingEntity e : List.of(armorStand, far, steve)) e.setHealth(15);
        near.setHealth(16);
        game.tick();
        // Only the near zombie's drop from 20 to 16 shows.
        assertEquals(List.of("4"), texts());

        game.mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            steve.setHealth(12);
            game.tick();
            // In third person Steve's own drop from 15 to 12 ("3") shows, next to the "4" that is
            // still alive.
            assertEquals(List.of("3", "4"), texts());
        } finally {
            game.mc.options.setCameraType(CameraType.FIRST_PERSON);
            // Healing Steve back to 20 happens in first person, so it shows nothing. The next
            // settle clears any pop-offs anyway.
            steve.setHealth(20);
        }
    }

    @Test
    void aServerPopOffHidesTheClientsOwnDropForTwoTicksButNotAHeal() {
        LivingEntity zombie = zombie(3, 3);
        // A critical arrow for 5: the server sends "5" and "Critical!", and the client's own drop
        // from 20 to 15 is hidden.
        game.shoot(steve, zombie, 5, true);
        game.tick();
        zombie.setHealth(19);
        game.tick();
        zombie.setHealth(16);
        game.tick();
        // Trace: tick 2 heals 15→19 and shows "+4"; tick 3 drops 19→16, which is still hidden;
        // tick 4 drops 16→14 and shows "2".
        zombie.setHealth(14);
        game.tick();
        assertEquals(List.of("+4", "2", "5", "Critical!"), texts());
    }

    @Test
    void onlyAFallingFullStrengthAttackOffGroundLadderWaterMountAndSprintIsCritical() {
        LivingEntity zombie = zombie(-3, 3);
        // Each spoiler breaks one crit condition. The last one does nothing, so only the eighth
        // attack is critical.
        List<Runnable> spoilers = List.of(() -> game.mc.player.fallDistance = 0, () -> game.mc.player.onGround = true,
                () -> game.mc.player.climbing = true, () -> game.mc.player.inWater = true,
                () -> game.mc.player.passenger = true, () -> game.mc.player.sprinting = true,
                () -> game.mc.player.attackStrength = 0.9f, () -> {});
        try {
            for (Runnable spoiler : spoilers) {
                stand().fallDistance = 1;
                game.mc.player.onGround = false;
                spoiler.run();
                game.attack(steve, zombie, 1);
            }
            // Nothing has ticked, so no health drops are shown yet; only the single crit label
            // spawned at attack time is in the frame.
            assertEquals(List.of("Critical!"), texts());
        } finally {
            stand();
        }
    }

    @Test
    void numbersRiseThenFallUnderGravityAndCriticalLabelsRiseSlowerAndLastSixTicksLonger() {
        PopOffManager manager = PopOffManager.get();
        manager.spawnNumber(20, 70, 20, 9, false);
        manager.spawnCritical(20, 70, 20);
        List<PopOffManager.PopOff> active = manager.getActive();
        // The two entries spawned just now are the last two in the active list.
        PopOffManager.PopOff number = active.get(active.size() - 2), crit = active.get(active.size() - 1);
        game.tick();
        double numberRise = number.y - number.prevY, critRise = crit.y - crit.prevY;
        assertTrue(numberRise > 0 && critRise > 0);
        game.tick();
        // Numbers lose a fixed gravity step of velocity each tick.
        assertEquals(cfg.popOffGravity, numberRise - (number.y - number.prevY), 1e-6);
        // Crit labels keep rising, their speed multiplied by 0.92 each tick instead.
        assertEquals(critRise * 0.92, crit.y - crit.prevY, 1e-6);
        game.tick(cfg.popOffLifespanTicks - 3);
        // After lifespan − 1 ticks: the number has fallen below 70 and is still alive; the crit is
        // still rising, and its x has not moved at all.
        assertTrue(number.y < 70 && crit.y > crit.prevY && crit.x == 20 && active.contains(number));
        // With a 22-tick life, the number goes at tick 22 and the crit at tick 28. That matches
        // the 28-tick upper bound in settle.
        game.tick();
        assertTrue(!active.contains(number) && active.contains(crit));
        game.tick(5);
        assertTrue(active.contains(crit));
        game.tick();
        assertTrue(!active.contains(crit));
    }

    @Test
    void renderSeesThroughOnlyWithClearSightOrAlwaysRenderFadesAfter72PercentAndDropsNearlyClear() {
        // Two blocks between the camera at the origin and "7" at z = −20 block the line of sight;
        // "8" at x = 10 has a clear view.
        game.placeBlock(-1, 65, -10);
        game.placeBlock(0, 65, -10);
        PopOffManager.get().spawnNumber(0, 66, -20, 7, false);
        PopOffManager.get().spawnNumber(10, 66, 0, 8, false);
        game.tick();
        game.partialTick = 0;
        List<SubmittedText> frame = frame();
        // At partial tick 0 the drawn y is the previous y, which is still the spawn height of 66.
        assertEquals(66, one(frame, "7").position().y, 1e-4);
        assertEquals(NORMAL, one(frame, "7").mode());
        assertEquals(SEE_THROUGH, one(frame, "8").mode());
        // The always-render setting turns on see-through mode even for the blocked "7".
        cfg.alwaysRenderPopOffs = true;
        try {
            assertEquals(SEE_THROUGH, one(frame(), "7").mode());
        } finally {
            cfg.alwaysRenderPopOffs = false;
        }

        // Ticks to advance, partial tick, expected alpha (-1: not submitted) with a 22-tick life.
        float[][] steps = {{14, 0, 255}, {1, 0, 248}, {5, 0.5f, 20}, {0, 0.9f, -1}};
        for (float[] step : steps) {
            // Alpha values fit a fade over the last 28% of life, counting the initial tick. For
            // example, age 16 of 22 gives (16/22 − 0.72)/0.28 ≈ 0.026 faded and 255 × 0.974 ≈ 248.
            // Age 21.5 gives ≈ 20, and age 21.9 gives ≈ 4, which is not drawn.
            game.tick((int) step[0]);
            game.partialTick = step[1];
            List<SubmittedText> eights = frame().stream().filter(t -> t.text().equals("8")).toList();
            assertEquals(step[2], eights.isEmpty() ? -1 : eights.get(0).color() >>> 24);
            // The outline takes the text's alpha and a fixed RGB value.
            eights.forEach(t -> assertEquals((t.color() & 0xFF000000) | 0x1A1008, t.outlineColor()));
        }
    }
}
