/*
 * DamageIndicatorsClient in a running client: the boss-bar layer suppression, the reposition key
 * and the mod list's config button, and logging out of a world.
 */
package dev.pixelpack.damageindicators.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pixelpack.damageindicators.client.gui.RepositionScreen;
import dev.pixelpack.damageindicators.client.popoff.PopOffManager;
import dev.pixelpack.damageindicators.client.tracking.ClientTargetTracker;
import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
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
 * All tests share one client started once in a static temp folder. Each test therefore puts back
 * the config fields, files and screen it changed, in finally blocks or at its end.
 */
class DamageIndicatorsClientTest {
    @TempDir
    static Path dir;
    static StandInGame game;

    @BeforeAll
    static void start() throws Exception {
        game = Launch.game(dir, "client");
        game.joinLocal("Steve", 0.5, 64, 0.5);
    }

    static List<String> layers() {
        // Ids of the GUI layers drawn in one fresh frame, in draw order.
        return game.renderFrame().gui().draws().stream().filter(d -> d.kind() == Draw.Kind.LAYER).map(Draw::text).toList();
    }

    @Test
    void bossOverlayIsSkippedOnlyWithSuppressBossBarOnAndThePortraitAllowed() {
        DIClientConfig cfg = DIClientConfig.get();
        List<String> all = List.of("minecraft:hotbar", "minecraft:boss_overlay", "minecraft:chat");
        try {
            // With default config, all three layers draw.
            assertEquals(all, layers());
            cfg.suppressBossBar = true;
            // Suppression removes only the boss overlay.
            assertEquals(List.of("minecraft:hotbar", "minecraft:chat"), layers());
            cfg.portraitEnabled = false;
            // With the portrait disabled, the boss overlay comes back even though suppression is
            // still on.
            assertEquals(all, layers());
        } finally {
            // Restores the defaults, because DIClientConfig.get() is the same object the later
            // tests read.
            cfg.suppressBossBar = false;
            cfg.portraitEnabled = true;
        }
    }

    @Test
    void repositionKeyOpensTheScreenOnlyWithNoScreenOpen() {
        // Two presses before one tick still leave the reposition screen open after the tick.
        game.pressKey(55);
        game.pressKey(55);
        game.tick();
        assertInstanceOf(RepositionScreen.class, game.mc.gui.screen());
        // After closing, a tick does not reopen the screen, so the earlier presses are not
        // replayed.
        game.openScreen(null);
        game.tick();
        assertNull(game.mc.gui.screen());
        // Pressed in game, but chat opened before the next tick.
        game.pressKey(55);
        // The key was pressed while no screen was open, but chat opens before the tick handles it.
        // Chat must stay, not be replaced.
        Screen chat = new ChatScreen();
        game.openScreen(chat);
        game.tick();
        assertSame(chat, game.mc.gui.screen());
        game.openScreen(null);
    }

    @Test
    void modListConfigButtonOpensRepositionScreenReturningToTheModList() {
        // An empty screen serves as the parent that the config screen should return to.
        Screen mods = new Screen(Component.literal("Mods")) {};
        game.openScreen(mods);
        game.openModConfig("damageindicators");
        // Closing the reposition screen returns to the screen that was open when the mod-list
        // config was requested.
        assertInstanceOf(RepositionScreen.class, game.mc.gui.screen()).onClose();
        assertSame(mods, game.mc.gui.screen());
        game.openScreen(null);
    }

    @Test
    void logoutClearsTargetSyncedPotionsPermissionsAndPopOffs() throws Exception {
        DIClientConfig cfg = DIClientConfig.get();
        Path toml = dir.resolve("config/damageindicators-local.toml");
        // The server settings text is kept as it was, to be restored in finally.
        String allowed = Files.readString(toml);
        ClientTargetTracker tracker = ClientTargetTracker.get();
        try {
            // -1 keeps the portrait on its target for as long as the target lives, so the zombie
            // remains the tracked target until logout.
            cfg.portraitLifetimeTicks = -1;
            Zombie zombie = game.spawn(EntityTypes.ZOMBIE, 0.5, 64, 4.5);
            zombie.addEffect(new MobEffectInstance(MobEffects.SPEED, 600, 0));
            game.lookAt(new Vec3(0.5, 65, 4.5));
            // Ten ticks allow the speed effect to reach the client before the hurt makes a
            // pop-off.
            game.tick(10);
            game.hurt(zombie, new DamageSource(null, null), 2);
            // The edited file must contain the exact text "allowPotionEffects = true", or the
            // replace changes nothing and the next check fails.
            Files.writeString(toml, allowed.replace("allowPotionEffects = true", "allowPotionEffects = false"));
            game.runCommand("direload", 2);
            game.tick();
            Zombie seen = game.client(zombie);
            // Before logout, all three must hold: effects tracked for the client zombie, potions
            // denied, and at least one active pop-off.
            assertFalse(tracker.getEffectsFor(seen).isEmpty() || tracker.isPotionsAllowed()
                    || PopOffManager.get().getActive().isEmpty());

            game.logout();
            // Logout empties all three and resets the potion permission to allowed.
            assertTrue(tracker.getEffectsFor(seen).isEmpty() && tracker.isPotionsAllowed()
                    && PopOffManager.get().getActive().isEmpty());
            // Back in the world, the old target is not shown while looking at nothing.
            game.joinLocal("Steve", 20.5, 64, 20.5);
            game.lookAt(new Vec3(40, 65, 20.5));
            game.tick();
            assertTrue(game.renderFrame().gui().texts().isEmpty());
        } finally {
            cfg.portraitLifetimeTicks = 0;
            Files.writeString(toml, allowed);
            game.runCommand("direload", 2);
            // The player is null only if the body failed between logout and rejoin, so the next
            // tests still get a joined client.
            if (game.mc.player == null) game.joinLocal("Steve", 0.5, 64, 0.5);
            game.tick();
        }
    }
}
