/*
 * Server permissions against a local settings file written before launch that denies pop-offs and
 * holds an out-of-range sync range: the login sync with its red chat line, /direload after an
 * edit, and the range falling back to its default.
 */
package dev.pixelpack.damageindicators.server;

import static org.junit.jupiter.api.Assertions.*;

import dev.pixelpack.damageindicators.client.tracking.ClientTargetTracker;
import dev.pixelpack.damageindicators.config.DIServerConfig;
import dev.pixelpack.damageindicators.network.DINetwork.CombatPopOffPayload;
import dev.pixelpack.damageindicators.network.DINetwork.SyncPermissionsPayload;
import dev.pixelpack.damageindicators.network.DINetwork.SyncPotionEffectsPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launch;
import standin.StandInGame;

/**
 * A client game with its own server, launched against a settings file written beforehand.
 */
class ServerPermissionsTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static List<Component> chat;
    /**
     * Each write's modification time is set 10 s past the previous one, so two writes never share
     * a timestamp.
     */
    static long stamp = System.currentTimeMillis();

    static void writeToml(boolean popOffs) throws Exception {
        Path toml = dir.resolve("config/damageindicators-local.toml");
        Files.createDirectories(toml.getParent());
        // A range of 500 is outside the allowed values, so it loads as the default of 32.
        Files.writeString(toml, "[server]\nallowPopOffs = " + popOffs + "\npotionSyncRange = 500\n");
        Files.setLastModifiedTime(toml, FileTime.fromMillis(stamp += 10000));
    }

    @BeforeAll
    static void launch() throws Exception {
        // Pop-offs are denied from launch.
        writeToml(false);
        game = Launch.game(dir, "client");
        chat = game.mc.gui.chat;
    }

    @Test
    void joiningPlayerWithTheModIsToldThatPopOffsAreDenied() {
        // Chat is shared across tests, so only the lines added after this point are checked.
        int before = chat.size();
        ServerPlayer vanilla = game.joinRemote("Vanilla", false, 5, 64, 0);
        game.joinLocal("Steve", 0, 64, 0);
        game.tick();
        ClientTargetTracker t = ClientTargetTracker.get();
        assertFalse(t.isPopOffsAllowed());
        // Settings missing from the file stay allowed.
        assertTrue(t.isPortraitAllowed() && t.isPotionsAllowed());
        List<Component> lines = chat.subList(before, chat.size());
        assertEquals(List.of("The server has disabled damage pop-offs."), lines.stream().map(Component::getString).toList());
        assertEquals(ChatFormatting.DARK_RED, lines.get(0).getStyle().color());
        assertTrue(vanilla.connection.received.isEmpty());
    }

    @Test
    void operatorDirloadResendsEditedPermissionsAndLowerLevelIsRefused() throws Exception {
        ServerPlayer op = game.joinLocal("Op", 0, 64, 0);
        ServerPlayer alex = game.joinRemote("Alex", true, 3, 64, 0);
        ServerPlayer vanilla = game.joinRemote("Vanilla", false, 5, 64, 0);
        Zombie zombie = game.spawn(EntityTypes.ZOMBIE, 0, 64, 3);
        game.lookAt(new Vec3(0, 65, 3));
        game.tick();
        int lines = chat.size();
        try {
            // While pop-offs are denied, the client shows no crit label and Alex, who is in range,
            // gets no combat payload.
            assertFalse(critShowsPopOff(op, zombie));
            assertTrue(alex.connection.received(CombatPopOffPayload.class).isEmpty());
            writeToml(true);
            assertNotEquals(List.of("Damage Indicators permissions resent to all players"),
                    strings(game.runCommand("direload", 1).output));
            assertEquals(1, alex.connection.received(SyncPermissionsPayload.class).size());
            assertEquals(List.of("Damage Indicators permissions resent to all players"),
                    strings(game.runCommand("direload", 2).output));
            assertTrue(alex.connection.received(SyncPermissionsPayload.class).get(1).allowPopOffs());
            assertTrue(vanilla.connection.received.isEmpty());
            game.tick();
            assertTrue(ClientTargetTracker.get().isPopOffsAllowed());
            // Allowing pop-offs adds no chat line; the red line appears only on denial.
            assertEquals(lines, chat.size());
            assertTrue(critShowsPopOff(op, zombie));
        } finally {
            writeToml(false);
        }
    }

    static boolean critShowsPopOff(ServerPlayer op, Zombie zombie) {
        // The falling state is set on the client player so the client treats the attack as a crit.
        game.mc.player.fallDistance = 1;
        game.mc.player.onGround = false;
        game.attack(op, zombie, 1);
        game.tick();
        return game.renderFrame().level().texts.stream().anyMatch(s -> s.text().equals("Critical!"));
    }

    static List<String> strings(List<Component> cs) {
        return cs.stream().map(Component::getString).toList();
    }

    @Test
    void outOfRangeSyncRangeFallsBackToDefault() {
        // The out-of-range 500 written at launch has fallen back to the default.
        assertEquals(32, DIServerConfig.POTION_SYNC_RANGE.get());
        Zombie zombie = game.spawn(EntityTypes.ZOMBIE, 100, 64, 0);
        zombie.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
        ServerPlayer near = game.joinRemote("Near", true, 110, 64, 0);
        // Mid is 40 blocks away: inside the 500 in the file but outside the 32 actually used.
        ServerPlayer mid = game.joinRemote("Mid", true, 140, 64, 0);
        game.tick(10);
        // Ten ticks at the default 10-tick interval contain exactly one tick where the staggered
        // sync fires.
        assertEquals(1, near.connection.received(SyncPotionEffectsPayload.class).size());
        assertTrue(mid.connection.received(SyncPotionEffectsPayload.class).isEmpty());
    }
}
