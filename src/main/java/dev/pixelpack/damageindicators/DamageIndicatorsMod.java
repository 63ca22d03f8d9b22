/*
 * Common entry point for both sides: registers the local config file, hooks network payload
 * registration into the mod bus, and puts the server event handlers on the game bus.
 */
package dev.pixelpack.damageindicators;

import com.mojang.logging.LogUtils;

import dev.pixelpack.damageindicators.config.DIServerConfig;
import dev.pixelpack.damageindicators.network.DINetwork;
import dev.pixelpack.damageindicators.server.DIServerEvents;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod("damageindicators")
public final class DamageIndicatorsMod {

    public static final String MOD_ID = "damageindicators";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DamageIndicatorsMod(IEventBus modEventBus, ModContainer modContainer) {
        // The spec comes from DIServerConfig but is stored under the LOCAL type in its own file
        // name.
        modContainer.registerConfig(ModConfig.Type.LOCAL, DIServerConfig.SPEC, "damageindicators-local.toml");
        modEventBus.addListener(DINetwork::registerPayloads);
        NeoForge.EVENT_BUS.register(new DIServerEvents());
        LOGGER.info("Classic Damage Indicators initialized");
    }

    /**
     * Builds identifiers in this mod's namespace, so id("main") yields "damageindicators:main";
     * the client uses it for its key category and HUD layer.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
