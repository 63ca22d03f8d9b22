/*
 * The loader on the client side: the mods are constructed and register their key, HUD layer and
 * payloads, and the first frame shows the portrait of the mob in view.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import dev.pixelpack.damageindicators.network.DINetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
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
        assertTrue(PayloadRegistrar.registered().keySet().containsAll(List.of(DINetwork.SyncPermissionsPayload.TYPE,
                DINetwork.SyncPotionEffectsPayload.TYPE, DINetwork.CombatPopOffPayload.TYPE)));

        game.joinLocal("Steve", 0, 64, 0);
        game.spawn(EntityTypes.ZOMBIE, 0, 64, 4);
        game.lookAt(new Vec3(0, 65, 4));
        game.tick(2);
        StandInGame.Frame frame = game.renderFrame();
        List<String> layers = frame.gui().draws().stream()
                .filter(d -> d.kind() == net.minecraft.client.gui.GuiGraphicsExtractor.Draw.Kind.LAYER)
                .map(d -> d.text()).toList();
        assertEquals(List.of(VanillaGuiLayers.HOTBAR.toString(), VanillaGuiLayers.BOSS_OVERLAY.toString(),
                VanillaGuiLayers.CHAT.toString()), layers);
        List<String> texts = frame.gui().texts();
        assertTrue(texts.containsAll(List.of("Zombie", "20/20")), texts.toString());
        // The portrait layer draws between the boss overlay and chat markers.
        int chat = frame.gui().draws().size() - 1;
        assertEquals(Identifier.withDefaultNamespace("chat").toString(), frame.gui().draws().get(chat).text());
    }
}
