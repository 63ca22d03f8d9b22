/*
 * The per-entity profile screen reached by Advanced: the list of living types and its search, a
 * row loading its profile, Save clamping and storing only non-default profiles in
 * damageindicators-entities.json, Reset, and the HUD using the saved name override and ignore flag.
 */
package dev.pixelpack.damageindicators.client.gui;

import static dev.pixelpack.damageindicators.client.gui.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;

import dev.pixelpack.damageindicators.config.EntityProfileConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tests share one client and config folder through Ui.start. Each test opens the screens it
 * needs itself, and hudOn or Done closes them again.
 */
class AdvancedEntityScreenTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void launch() throws Exception {
        start(gameDir);
    }

    static void search(String query) {
        // Finds the search box by the label its message starts with.
        widget(EditBox.class, "Search").setValue(query);
    }

    /** The names of the list rows the open screen draws. */
    static List<String> rows() {
        // List rows are the texts ending in " (minecraft)". 12 is that suffix's length, so "Zombie
        // (minecraft)" becomes "Zombie".
        return game.renderFrame().gui().texts().stream().filter(t -> t.endsWith(" (minecraft)"))
                .map(t -> t.substring(0, t.length() - 12)).toList();
    }

    static JsonObject profiles() throws Exception {
        // Read from disk on each call, so assertions see exactly what the last Save or Reset
        // wrote.
        return json("damageindicators-entities.json");
    }

    /** Closes the screens, then the HUD's texts with the entity of the type in view at x, z. */
    static List<String> hudOn(EntityType<?> type, int x, int z) {
        // The first Done leaves the entity screen for the screen it came from, and the second
        // closes that one as well.
        click("Done");
        click("Done");
        game.spawn(type, x, 64, z);
        // Looks half a block above the spawn height, at the mob's body, then gives two ticks to
        // pick it as target.
        game.lookAt(new Vec3(x, 64.5, z));
        game.tick(2);
        return game.renderFrame().gui().texts();
    }

    @Test
    void advancedSavesTheSearchedZombiesProfileAndTheHudShowsItsName() throws Exception {
        game.pressKey(55);
        game.tick();
        click("Advanced");
        search("zom");
        assertEquals(List.of("Zombie"), rows());
        clickText("Zombie (minecraft)");
        // Saving a scale and a name override makes the profile differ from the default, so Save
        // writes it to the file.
        widget(EditBox.class, "Scale Factor").setValue("0.5");
        widget(EditBox.class, "Name Override").setValue("Walker");
        click("Save");
        JsonObject zombie = profiles().getAsJsonObject("minecraft:zombie");
        assertEquals(0.5f, zombie.get("scaleMultiplier").getAsFloat());
        assertEquals("Walker", zombie.get("nameOverride").getAsString());
        List<String> hud = hudOn(EntityTypes.ZOMBIE, 0, 4);
        // The HUD shows the override instead of the type name.
        assertTrue(hud.contains("Walker") && !hud.contains("Zombie"), hud.toString());
    }

    @Test
    void listSearchSaveClampingDefaultsResetAndIgnoreFlag() throws Exception {
        game.openModConfig("damageindicators");
        click("Advanced");
        List<String> all = rows();
        // Only living types are listed: Arrow and Player are absent.
        assertTrue(all.containsAll(List.of("Armor Stand", "Pig", "Wither", "Zombie")), all.toString());
        assertFalse(all.contains("Arrow") || all.contains("Player"), all.toString());
        // Rows are sorted by display name.
        assertEquals(all.stream().sorted().toList(), all);
        // The search is trimmed and ignores case, so " ARMOR ST" still finds Armor Stand.
        search(" ARMOR ST");
        assertEquals(List.of("Armor Stand"), rows());
        // The search also matches full ids. "minecraft:pig" is a prefix of minecraft:piglin, so
        // both rows match.
        search("minecraft:pig");
        assertEquals(List.of("Pig", "Piglin"), rows());

        clickText("Pig (minecraft)");
        EditBox scale = widget(EditBox.class, "Scale Factor");
        // 9 is above the range, so Save clamps it to 5.
        scale.setValue("9");
        click("Save");
        assertEquals(5f, profiles().getAsJsonObject("minecraft:pig").get("scaleMultiplier").getAsFloat());
        // An unparseable scale leaves the profile equal to the default, and Save removes a default
        // profile from the file rather than storing it.
        scale.setValue("abc");
        click("Save");
        assertFalse(profiles().has("minecraft:pig"));

        search("wither");
        clickText("Wither (minecraft)");
        // The Wither loads its own default scale, 0.92, not 1, and the row's entity preview is
        // drawn.
        assertEquals("0.92", widget(EditBox.class, "Scale Factor").getValue());
        assertTrue(game.renderFrame().gui().draws().stream()
                .anyMatch(d -> d.kind() == Draw.Kind.ENTITY && d.text().equals("minecraft:wither")));
        // Saving an unchanged default, whether that is the Wither's scale or the Armor Stand's
        // ignore flag, stores nothing.
        click("Save");
        search("armor");
        clickText("Armor Stand (minecraft)");
        assertTrue(widget(Checkbox.class, "Ignore Mob").selected());
        click("Save");
        assertFalse(profiles().has("minecraft:wither") || profiles().has("minecraft:armor_stand"));

        search("pig");
        clickText("Pig (minecraft)");
        // Ticking Ignore Mob on the pig and saving stores ignoreMob true. The HUD then draws no
        // pig name.
        click("Ignore Mob");
        click("Save");
        assertTrue(profiles().getAsJsonObject("minecraft:pig").get("ignoreMob").getAsBoolean());
        assertFalse(hudOn(EntityTypes.PIG, 0, -4).contains("Pig"));
        game.openModConfig("damageindicators");
        click("Advanced");
        search("pig");
        clickText("Pig (minecraft)");
        // Reset deletes the stored profile at once and resets the form. A second pig then shows
        // its name again.
        click("Reset");
        assertFalse(profiles().has("minecraft:pig"));
        assertFalse(widget(Checkbox.class, "Ignore Mob").selected());
        assertTrue(hudOn(EntityTypes.PIG, 0, -4).contains("Pig"));
    }

    @Test
    void aProfilesFileThatFailsToParseIsKeptBeforeTheNextSaveRewritesIt() throws Exception {
        Path file = EntityProfileConfig.configPath();
        // Broken JSON: the closing brace is missing.
        String broken = "{\"minecraft:pig\": {\"scaleMultiplier\": 2.0}";
        Files.writeString(file, broken);
        // The reload meets a file it cannot parse.
        EntityProfileConfig.reload();
        game.openModConfig("damageindicators");
        click("Advanced");
        search("goat");
        clickText("Goat (minecraft)");
        click("Ignore Mob");
        click("Save");
        click("Done");
        click("Done");
        // The next Save writes a valid file that holds the new goat profile. The unparseable text
        // is kept in a .bak file beside it.
        assertTrue(profiles().has("minecraft:goat"));
        assertEquals(broken, Files.readString(FMLPaths.CONFIGDIR.get().resolve("damageindicators-entities.json.bak")));
    }
}
