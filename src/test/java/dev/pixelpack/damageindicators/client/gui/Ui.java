/*
 * Test support for the screen tests: starts the client with a joined player, finds a widget of the
 * open screen by its label or a row by its drawn text and clicks it as the player would, and reads
 * a saved JSON config file.
 */
package dev.pixelpack.damageindicators.client.gui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.loading.FMLPaths;
import standin.Launch;
import standin.StandInGame;

final class Ui {
    static StandInGame game;

    static void start(Path gameDir) throws Exception {
        game = Launch.game(gameDir, "client");
        game.joinLocal("Steve", 0, 64, 0);
    }

    static Screen screen() {
        return game.mc.gui.screen();
    }

    static <T extends AbstractWidget> T widget(Class<T> type, String label) {
        return screen().children().stream().filter(type::isInstance).map(type::cast)
                .filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    static void click(String label) {
        AbstractWidget w = widget(AbstractWidget.class, label);
        game.click(w.getX() + 2, w.getY() + 2);
    }

    /** Clicks the first text of a new frame that contains the given part. */
    static void clickText(String part) {
        Draw d = game.renderFrame().gui().draws().stream()
                .filter(t -> t.kind() == Draw.Kind.TEXT && t.text().contains(part)).findFirst().orElseThrow();
        game.click(d.x0() + 1, d.y0() + 1);
    }

    static JsonObject json(String file) throws Exception {
        return JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get().resolve(file))).getAsJsonObject();
    }

    private Ui() {}
}
