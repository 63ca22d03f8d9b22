/*
 * The client settings file damageindicators-client.json: read at client start with its values
 * clamped, written with defaults when missing or unreadable, clamped again on save.
 */
package dev.pixelpack.damageindicators.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launch;

/**
 * Both tests share one file, so the second restores it and reloads in a finally block. That keeps
 * the first test's clamped values valid whichever test runs first.
 */
class DIClientConfigTest {
    @TempDir
    static Path dir;
    static Path file;

    @BeforeAll
    static void start() throws Exception {
        file = dir.resolve("config/damageindicators-client.json");
        Files.createDirectories(file.getParent());
        // Written before launch so the client loads it at start. 9, 1, 5000 and −1 are out of
        // range, the blank skin is replaced by its default, 40 is kept, and healColor is missing.
        Files.writeString(file, "{\"guiScale\": 9, \"mouseoverRange\": 1, \"portraitLifetimeTicks\": 5000,"
                + " \"damageColor\": -1, \"selectedSkin\": \" \", \"locX\": 40}");
        Launch.game(dir, "client");
    }

    static JsonObject onDisk() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void clientStartLoadsTheFileWithValuesClamped() {
        DIClientConfig cfg = DIClientConfig.get();
        assertEquals(2.5f, cfg.guiScale);
        assertEquals(4, cfg.mouseoverRange);
        assertEquals(600, cfg.portraitLifetimeTicks);
        assertEquals(0xFFFFFF, cfg.damageColor);
        assertEquals("classic_gold", cfg.selectedSkin);
        assertEquals(40, cfg.locX);
        assertEquals(0x00FF00, cfg.healColor);
    }

    @Test
    void missingOrUnreadableFileIsWrittenWithDefaultsAndSaveClamps() throws Exception {
        String before = Files.readString(file);
        try {
            Files.delete(file);
            // A deleted file reloads as defaults, and the defaults are written back, so locX then
            // reads 15 on disk.
            assertEquals(1.0f, DIClientConfig.reload().guiScale);
            assertEquals(15, onDisk().get("locX").getAsInt());

            Files.writeString(file, "{\"guiScale\": 2, oops");
            // Unreadable JSON also gives defaults, and the broken text is kept word for word in a
            // ".bak" file next to it.
            assertEquals(1.0f, DIClientConfig.reload().guiScale);
            assertTrue(onDisk().get("portraitEnabled").getAsBoolean());
            assertEquals("{\"guiScale\": 2, oops",
                    Files.readString(file.resolveSibling(file.getFileName() + ".bak")));

            DIClientConfig cfg = DIClientConfig.get();
            cfg.guiScale = 0.1f;
            cfg.popOffLifespanTicks = 500;
            // Save clamps the fields on the object itself (0.1 becomes 0.4) as well as what goes
            // to disk (500 becomes 120).
            cfg.save();
            assertEquals(0.4f, cfg.guiScale);
            assertEquals(120, onDisk().get("popOffLifespanTicks").getAsInt());
        } finally {
            Files.writeString(file, before);
            DIClientConfig.reload();
        }
    }
}
