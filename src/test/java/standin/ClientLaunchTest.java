/*
 * The loader on the client side: the mods are constructed and register their key, their portrait
 * layer below chat and their payloads, and the first frame shows the portrait of the mob in view.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import dev.pixelpack.damageindicators.network.DINetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientLaunchTest {
    @TempDir
    Path gameDir;

    @Test
    void clientSideRegistersKeyLayerAndPayloadsAndDrawsThePortrait() throws Exception {
        StandInGame game = Launch.game(gameDir, "client");

        assertEquals(List.of(55), KeyMapping.registered().stream().map(KeyMapping::getKeyCode).toList());
        assertEquals(List.of(DINetwork.SyncPermissionsPayload.TYPE, DINetwork.SyncPotionEffectsPayload.TYPE,
                DINetwork.CombatPopOffPayload.TYPE), List.copyOf(PayloadRegistrar.registered().keySet()));

        game.joinLocal("Steve", 0, 64, 0);
        game.spawn(EntityTypes.ZOMBIE, 0, 64, 4);
        game.lookAt(new Vec3(0, 65, 4));
        game.tick(2);
        List<String> drawn = game.renderFrame().gui().draws().stream()
                .filter(d -> d.kind() == Draw.Kind.LAYER || d.kind() == Draw.Kind.TEXT).map(Draw::text).toList();
        // The portrait's texts lie between the boss overlay and chat markers.
        assertEquals(List.of("minecraft:hotbar", "minecraft:boss_overlay", "Zombie", "20/20", "Minecraft", "minecraft:chat"),
                drawn);
    }
}
