/*
 * Stand-in for Minecraft's GUI holder (not the real host): the open screen and received chat lines.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class Gui {
    /** The window's GUI size. */
    public static final int WIDTH = 640, HEIGHT = 360;

    /** Chat lines the player received. */
    public final List<Component> chat = new ArrayList<>();
    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** Replaces the open screen; a new screen is initialised at the window size. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(minecraft, WIDTH, HEIGHT);
    }
}
