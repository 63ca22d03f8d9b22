/*
 * The settings screen opened by key 55 or the mod list: its toggles, colour boxes, scale slider,
 * draggable portrait preview, Reset and Done, and what reaches damageindicators-client.json.
 */
package dev.pixelpack.damageindicators.client.gui;

import static dev.pixelpack.damageindicators.client.gui.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.pixelpack.damageindicators.config.DIClientConfig;

import java.nio.file.Path;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One client is shared with the other screen tests. Each test opens the screen itself and closes
 * it with Done.
 */
class RepositionScreenTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void launch() throws Exception {
        start(gameDir);
    }

    @Test
    void keyOpensScreenAndDoneSavesTogglesColourAndDraggedPosition() throws Exception {
        game.pressKey(55);
        game.tick();
        assertInstanceOf(RepositionScreen.class, screen());
        // Clicking Damage Pop-offs turns it off, so Done saves popOffsEnabled false.
        click("Damage Pop-offs");
        widget(EditBox.class, "Damage Color").setValue("00FF00");
        DIClientConfig cfg = DIClientConfig.get();
        // The portrait preview's top-left corner is at (locX, locY). The press lands 5 pixels
        // inside it.
        int x = cfg.locX, y = cfg.locY;
        game.click(x + 5, y + 5);
        // Dragging to the same y but 40 pixels further right moves the preview by (40, 0).
        game.drag(x + 45, y + 5);
        game.release(x + 45, y + 5);
        click("Done");
        assertNull(screen());
        JsonObject f = json("damageindicators-client.json");
        assertFalse(f.get("popOffsEnabled").getAsBoolean());
        // "00FF00" parses to 0x00FF00, which is 65280.
        assertEquals(65280, f.get("damageColor").getAsInt());
        assertEquals(x + 40, f.get("locX").getAsInt());
        assertEquals(y, f.get("locY").getAsInt());
    }

    @Test
    void colourParsesOnlyWhenCompleteDragClampsAndSavesOnReleaseResetRestoresPositionAndScale() throws Exception {
        game.openModConfig("damageindicators");
        DIClientConfig cfg = DIClientConfig.get();
        int heal = cfg.healColor;
        EditBox box = widget(EditBox.class, "Heal Color");
        // After the box is cleared, "#1234a" is typed one character at a time. That is only five
        // hex digits after '#', so no value is complete and healColor never changes.
        box.setValue("");
        for (char c : "#1234a".toCharArray()) box.insertText(String.valueOf(c));
        assertEquals(heal, cfg.healColor);
        // The sixth digit completes the colour. Lower and upper case parse alike, giving 0x1234AB.
        box.insertText("B");
        assertEquals(0x1234AB, cfg.healColor);

        AbstractSliderButton slider = widget(AbstractSliderButton.class, "Scale:");
        // A click at the slider's right end gives the maximum, 2.0, which the label shows as 200%.
        game.click(slider.getX() + slider.getWidth() - 1, slider.getY() + 5);
        assertEquals(2.0f, cfg.guiScale, 1e-4);
        assertEquals("Scale: 200%", slider.getMessage().getString());

        game.click(cfg.locX + 5, cfg.locY + 5);
        // Dragging to (-100, -100) clamps the position at 0 on both axes.
        game.drag(-100, -100);
        assertEquals(0, cfg.locX + cfg.locY);
        // While the drag is still held, the file keeps the old position.
        assertNotEquals(0, json("damageindicators-client.json").get("locX").getAsInt());
        // Release saves the position, so the file now reads 0.
        game.release(-100, -100);
        assertEquals(0, json("damageindicators-client.json").get("locX").getAsInt());

        // Reset writes at once: position 15, 15 and scale 1.0, with the slider label back at 100%.
        click("Reset");
        assertEquals("Scale: 100%", widget(AbstractSliderButton.class, "Scale:").getMessage().getString());
        JsonObject f = json("damageindicators-client.json");
        assertEquals(15, f.get("locX").getAsInt());
        assertEquals(15, f.get("locY").getAsInt());
        assertEquals(1.0f, f.get("guiScale").getAsFloat());
        click("Done");
        assertNull(screen());
        // Reset leaves the colour alone, and Done saves the colour typed earlier.
        assertEquals(0x1234AB, json("damageindicators-client.json").get("healColor").getAsInt());
    }
}
