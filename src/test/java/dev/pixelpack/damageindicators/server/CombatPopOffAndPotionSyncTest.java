/*
 * A dedicated server with no settings file: the file written with its defaults, combat pop-offs
 * for critical hits, critical arrows and killing blows, and the staggered potion sync, each sent
 * only to players with the mod inside the sync range.
 */
package dev.pixelpack.damageindicators.server;

import static org.junit.jupiter.api.Assertions.*;

import dev.pixelpack.damageindicators.network.DINetwork.CombatPopOffPayload;
import dev.pixelpack.damageindicators.network.DINetwork.SyncPotionEffectsPayload;
import dev.pixelpack.damageindicators.network.DINetwork.SyncedEffect;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launch;
import standin.StandInGame;

/**
 * One dedicated server for the whole class. Each test works at its own x (200, 300, 400), so
 * players and mobs from one test are far outside the others' 32-block sync range.
 */
class CombatPopOffAndPotionSyncTest {
    @TempDir
    static Path dir;
    static StandInGame game;

    @BeforeAll
    static void launch() throws Exception {
        game = Launch.game(dir, "server");
    }

    @Test
    void missingSettingsFileIsWrittenWithCommentsAndDefaults() throws Exception {
        String toml = Files.readString(dir.resolve("config/damageindicators-local.toml"));
        for (String line : List.of("[server]", "#Allow connected clients to render floating damage/heal pop-offs.",
                "allowPortrait = true", "allowPotionEffects = true", "allowPopOffs = true", "potionSyncRange = 32",
                "potionSyncIntervalTicks = 10")) assertTrue(toml.contains(line), line);
    }

    @Test
    void critsCritArrowsAndKillingBlowsPopOffForModdedPlayersInRange() {
        // Alex is 2 blocks from the zombie, Near 10, Far 50 (past the 32 range), and Vanilla 5 but
        // without the mod.
        Zombie zombie = game.spawn(EntityTypes.ZOMBIE, 200, 64, 0);
        ServerPlayer alex = game.joinRemote("Alex", true, 202, 64, 0);
        ServerPlayer near = game.joinRemote("Near", true, 210, 64, 0);
        ServerPlayer far = game.joinRemote("Far", true, 250, 64, 0);
        ServerPlayer vanilla = game.joinRemote("Vanilla", false, 205, 64, 0);
        // A grounded, non-crit hit for 4 sends nothing.
        game.attack(alex, zombie, 4);
        alex.fallDistance = 1;
        alex.onGround = false;
        // Falling crit: the payload carries 6, the 4 scaled by the usual 1.5 crit multiplier. The
        // pop-off height is 90% of the zombie's 1.95.
        game.attack(alex, zombie, 4);
        game.shoot(alex, zombie, 3, true);
        // A non-critical arrow sends nothing; the critical arrow just above sends its 3 unscaled.
        game.shoot(alex, zombie, 1, false);
        alex.onGround = true;
        // A killing blow sends the full 100 with critical false, even though only 6 health was
        // left.
        game.attack(alex, zombie, 100);
        assertEquals(List.of(new CombatPopOffPayload(zombie.getId(), 200, 64 + 1.95f * 0.9, 0, 6, true),
                        new CombatPopOffPayload(zombie.getId(), 200, 64 + 1.95f * 0.9, 0, 3, true),
                        new CombatPopOffPayload(zombie.getId(), 200, 64 + 1.95f * 0.9, 0, 100, false)),
                near.connection.received(CombatPopOffPayload.class));
        assertTrue(far.connection.received(CombatPopOffPayload.class).isEmpty());
        // A player without the mod receives no packets of any kind.
        assertTrue(vanilla.connection.received.isEmpty());
    }

    @Test
    void criticalHitMarksOnlyTheNextRealDamageWithinTwoTicks() {
        Zombie zombie = game.spawn(EntityTypes.ZOMBIE, 300, 64, 0);
        ServerPlayer p = game.joinRemote("P", true, 302, 64, 0);
        DamageSource hit = new DamageSource(p, p);
        NeoForge.EVENT_BUS.post(new CriticalHitEvent(p, zombie, false));
        // A CriticalHitEvent with false does not mark the next hit.
        game.hurt(zombie, hit, 1);
        NeoForge.EVENT_BUS.post(new CriticalHitEvent(p, zombie, true));
        // A hit of 0.01 neither reports nor uses up the mark. The next 1-damage hit two ticks
        // later is reported as "1.0 true", and the hit after it is not.
        game.hurt(zombie, hit, 0.01f);
        game.tick(2);
        game.hurt(zombie, hit, 1);
        game.hurt(zombie, hit, 1);
        NeoForge.EVENT_BUS.post(new CriticalHitEvent(p, zombie, true));
        // Three ticks is past the window, so the last hit reports nothing.
        game.tick(3);
        game.hurt(zombie, hit, 1);
        assertEquals(List.of("1.0 true"), p.connection.received(CombatPopOffPayload.class).stream()
                .map(c -> c.amount() + " " + c.critical()).toList());
    }

    @Test
    void shownEffectsSyncOnTheStaggeredIntervalThenOneEmptyList() {
        Zombie zombie = game.spawn(EntityTypes.ZOMBIE, 400, 64, 0);
        zombie.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 25, 1));
        // Night vision is added with visible and showIcon both false, and it never appears in a
        // synced list.
        zombie.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 1000, 0, false, false, false));
        ServerPlayer near = game.joinRemote("Near", true, 410, 64, 0);
        ServerPlayer far = game.joinRemote("Far", true, 450, 64, 0);
        List<Integer> ticks = new ArrayList<>();
        List<List<SyncedEffect>> lists = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            game.tick();
            List<SyncPotionEffectsPayload> got = near.connection.received(SyncPotionEffectsPayload.class);
            if (got.size() > lists.size()) {
                // Records the zombie's age when each new payload arrives, so the spacing between
                // syncs can be checked.
                ticks.add(zombie.tickCount);
                lists.add(got.get(got.size() - 1).effects());
                assertEquals(zombie.getId(), got.get(got.size() - 1).entityId());
            }
        }
        assertTrue(lists.size() >= 3, lists.toString());
        for (int i = 0; i < lists.size(); i++) {
            // Syncs fall on ticks where age plus entity id is a multiple of 10, so mobs with
            // different ids sync on different ticks.
            assertEquals(0, (ticks.get(i) + zombie.getId()) % 10);
            if (i > 0) assertEquals(10, ticks.get(i) - ticks.get(i - 1));
            List<SyncedEffect> expected = i < lists.size() - 1
                    ? List.of(new SyncedEffect(MobEffects.REGENERATION, 25 - ticks.get(i), 1)) : List.of();
            assertEquals(expected, lists.get(i));
        }
        assertTrue(far.connection.received(SyncPotionEffectsPayload.class).isEmpty());
    }
}
