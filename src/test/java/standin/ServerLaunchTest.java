/*
 * The loader on a dedicated server: the common mods load and register their payloads, the
 * client-only mod class is not constructed and no game client runs.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test launches its own game in its own folder.
 */
class ServerLaunchTest {
    @TempDir
    Path gameDir;

    @Test
    void dedicatedServerLoadsTheCommonModsOnly() throws Exception {
        StandInGame game = Launch.game(gameDir, "server");

        // No client instance exists on a dedicated server.
        assertNull(Minecraft.getInstance());
        assertTrue(KeyMapping.registered().isEmpty());
        // No config screen is registered, which shows the client-only mod class was not
        // constructed.
        assertTrue(ModList.get().getModContainerById("damageindicators").orElseThrow()
                .getCustomExtension(IConfigScreenFactory.class).isEmpty());
        // The same three payloads as on the client are still registered on the server.
        assertEquals(3, PayloadRegistrar.registered().size());
        assertTrue(ModList.get().getModContainerById("pixelpack_bootstrap").isPresent());
        // A level-2 direload gives a reply starting with the mod's name.
        assertTrue(game.runCommand("direload", 2).output.get(0).getString().startsWith("Damage Indicators"));
    }
}
