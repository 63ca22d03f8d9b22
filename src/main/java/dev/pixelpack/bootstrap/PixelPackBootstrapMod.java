/*
 * Mod entry point that the loader constructs; its constructor only starts the one-time bootstrap
 * run, tagged with the phase label mod-constructor, and ignores the event bus and container.
 */
package dev.pixelpack.bootstrap;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/**
 * Standalone bootstrap mod. Loads as a normal NeoForge mod and runs the
 * bootstrapper from its mod constructor.
 */
@Mod(PixelPackBootstrapMod.MOD_ID)
public final class PixelPackBootstrapMod {

    public static final String MOD_ID = "pixelpack_bootstrap";

    public PixelPackBootstrapMod(IEventBus modEventBus,
                                  ModContainer modContainer) {
        PixelPackBootstrapper.runEarly("mod-constructor");
    }
}
