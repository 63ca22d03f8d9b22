/*
 * Stand-in for NeoForge's vanilla GUI layer ids (not the real loader): a few named markers in
 * drawing order.
 */
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier BOSS_OVERLAY = Identifier.withDefaultNamespace("boss_overlay");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
    public static final List<Identifier> ORDER = List.of(HOTBAR, BOSS_OVERLAY, CHAT);

    private VanillaGuiLayers() {}
}
