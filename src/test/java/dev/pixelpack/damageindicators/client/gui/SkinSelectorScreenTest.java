/*
 * The skin selector reached by Select Skin: built-in and custom skins listed, a click selecting and
 * saving, custom skin folders with their PNGs registered as textures, and Reload Skins rescanning.
 */
package dev.pixelpack.damageindicators.client.gui;

import static dev.pixelpack.damageindicators.client.gui.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.pixelpack.damageindicators.client.skin.HudSkin;
import dev.pixelpack.damageindicators.client.skin.SkinManager;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The custom skin folders must exist before start so the first scan finds them. Zeta is added
 * later to test Reload Skins.
 */
class SkinSelectorScreenTest {
    @TempDir
    static Path gameDir;
    static Path skins;

    @BeforeAll
    static void launch() throws Exception {
        skins = gameDir.resolve("config/damageindicators/skins");
        // A folder name with a space and '!' becomes the id custom_my_skin_: both characters turn
        // into '_'.
        Path mine = Files.createDirectories(skins.resolve("My Skin!"));
        Files.writeString(mine.resolve("skin.json"), "{\"author\":\"Me\"}");
        // A 4×4 empty PNG serves as this skin's health texture. It supplies no other image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", mine.resolve("health.png").toFile());
        // A number field holding a string makes the skin invalid, so it must not be listed.
        Files.writeString(Files.createDirectories(skins.resolve("bad")).resolve("skin.json"), "{\"totalWidth\":\"wide\"}");
        start(gameDir);
    }

    /** The skin ids of the rows the open screen draws ("by AUTHOR (ID)"). */
    static List<String> rows() {
        // Captures the id in a row text such as "by Me (custom_my_skin_)". The greedy ".*" before
        // the parenthesis lets the group end at the last ")".
        Pattern row = Pattern.compile("by .* \\((.*)\\)");
        return game.renderFrame().gui().texts().stream().map(row::matcher).filter(Matcher::matches)
                .map(m -> m.group(1)).toList();
    }

    @Test
    void selectSkinListsBuiltInAndCustomSkinsAndAClickSavesTheChoice() throws Exception {
        game.pressKey(55);
        game.tick();
        click("Select Skin");
        assertInstanceOf(SkinSelectorScreen.class, screen());
        // The three built-ins come first in this order, then the custom skins.
        assertEquals(List.of("classic_gold", "minimal", "rpg_ornate", "custom_my_skin_"), rows().subList(0, 4));
        // Clicking a row selects it and writes the choice at once, before any Done.
        clickText("(minimal)");
        assertEquals("minimal", json("damageindicators-client.json").get("selectedSkin").getAsString());
        // Done goes back to the reposition screen, and a second Done closes it.
        click("Done");
        assertInstanceOf(RepositionScreen.class, screen());
        click("Done");
        assertNull(screen());
    }

    @Test
    void customSkinUsesItsRegisteredPngAndClassicGoldForTheRestAndReloadFindsNewFolders() throws Exception {
        game.openModConfig("damageindicators");
        click("Select Skin");
        assertFalse(rows().contains("custom_bad"));
        clickText("(custom_my_skin_)");
        HudSkin skin = SkinManager.getActiveSkin();
        assertEquals("custom_my_skin_", skin.id());
        // A custom PNG is registered under a dynamic texture id built from the skin id.
        assertEquals("damageindicators:dynamic/skin/custom_my_skin_/health.png", skin.textures().health().toString());
        assertNotNull(game.mc.getTextureManager().getTexture(skin.textures().health()));
        // A texture the custom folder does not supply comes from classic_gold.
        assertEquals("damageindicators:textures/skins/classic_gold/background.png", skin.textures().background().toString());
        assertTrue(game.renderFrame().gui().draws().stream().anyMatch(d -> d.kind() == Draw.Kind.BLIT
                && skin.textures().health().equals(d.texture())), "preview draws the custom health bar");

        // Zeta is created after the screen was listed, so it appears only after Reload Skins
        // rescans.
        Files.writeString(Files.createDirectories(skins.resolve("Zeta")).resolve("skin.json"), "{}");
        assertFalse(rows().contains("custom_zeta"));
        click("Reload Skins");
        assertTrue(rows().contains("custom_zeta"));
        // After the rescan, the active skin's texture is still registered with the texture
        // manager.
        assertNotNull(game.mc.getTextureManager().getTexture(SkinManager.getActiveSkin().textures().health()));
        click("Done");
        click("Done");
        // The selection made before the reload is the one left saved.
        assertEquals("custom_my_skin_", json("damageindicators-client.json").get("selectedSkin").getAsString());
    }
}
