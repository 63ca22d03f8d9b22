/*
 * Client-only entry point that connects the network layer, input, HUD and world rendering to the
 * ClientTargetTracker singleton. The constructor gives DINetwork the tracker's handlers for
 * permissions, synced potions and server pop-offs. It then registers mod-bus listeners for setup,
 * key mappings and GUI layers, and game-bus listeners for ticks, logout, layer rendering, attacks
 * and pop-off rendering. At run time, client ticks drive the tracker, attacks by the local player
 * feed it, and logout clears it. The boss-bar check reads both the tracker and DIClientConfig.
 */
package dev.pixelpack.damageindicators.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.pixelpack.damageindicators.DamageIndicatorsMod;
import dev.pixelpack.damageindicators.client.gui.RepositionScreen;
import dev.pixelpack.damageindicators.client.hud.HudPortraitRenderer;
import dev.pixelpack.damageindicators.client.popoff.PopOffRenderer;
import dev.pixelpack.damageindicators.client.skin.SkinManager;
import dev.pixelpack.damageindicators.client.tracking.ClientTargetTracker;
import dev.pixelpack.damageindicators.config.DIClientConfig;
import dev.pixelpack.damageindicators.network.DINetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@Mod(value = "damageindicators", dist = Dist.CLIENT)
public final class DamageIndicatorsClient {
    /**
     * One category owns the reposition key; onRegisterKeyMappings registers it before the key
     * itself.
     */
    private static final KeyMapping.Category KEY_CATEGORY = new KeyMapping.Category(DamageIndicatorsMod.id("main"));
    public static final KeyMapping OPEN_REPOSITION_GUI = new KeyMapping(
            "key.damageindicators.reposition",
            InputConstants.Type.KEYBOARD,
            55,
            KEY_CATEGORY
    );

    public DamageIndicatorsClient(IEventBus modEventBus, ModContainer modContainer) {
        // Each ClientTargetTracker.get()::method reference evaluates get() once, here. The
        // handlers stay bound to the instance that exists at construction, so get() must keep
        // returning the same object for network data to reach the tracker the ticks use.
        DINetwork.setClientHandlers(
                ClientTargetTracker.get()::handleServerPermissions,
                ClientTargetTracker.get()::handleSyncedPotions,
                ClientTargetTracker.get()::handleServerCombatPopOff
        );
        // Opening the mod's config screen from the mod list shows RepositionScreen, with the mod
        // list as its parent.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) ->
                new RepositionScreen(parent));
        modEventBus.addListener(this::onClientSetup);
        modEventBus.addListener(this::onRegisterKeyMappings);
        modEventBus.addListener(this::onRegisterGuiLayers);
        IEventBus gameBus = NeoForge.EVENT_BUS;
        gameBus.addListener(this::onClientTickPost);
        gameBus.addListener(this::onLoggingOut);
        gameBus.addListener(this::onRenderGuiLayerPre);
        gameBus.addListener(this::onAttackEntity);
        gameBus.addListener(PopOffRenderer::onExtractLevelRenderState);
        gameBus.addListener(PopOffRenderer::onSubmitCustomGeometry);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the config load and skin reload to the main thread. Touching
        // DIClientConfig first makes the config exist before skins load.
        event.enqueueWork(() -> {
            DIClientConfig.get();
            SkinManager.reload();
        });
    }

    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.registerCategory(KEY_CATEGORY);
        event.register(OPEN_REPOSITION_GUI);
    }

    private void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // The portrait HUD layer goes below vanilla chat, so chat text is drawn over the portrait.
        event.registerBelow(VanillaGuiLayers.CHAT, DamageIndicatorsMod.id("portrait_hud"),
                HudPortraitRenderer::renderHudLayer);
    }

    private void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The loop drains every queued press, so several presses in one tick do not carry over
        // into later ticks. A screen opens only when none is open and a player exists. Pressing
        // the key three times in one tick opens one screen, because after the first open
        // mc.gui.screen() is no longer null.
        while (OPEN_REPOSITION_GUI.consumeClick()) {
            if (mc.gui.screen() == null && mc.player != null) {
                mc.gui.setScreen(new RepositionScreen(null));
            }
        }
        // The tracker is ticked every client tick, after key handling, even when a screen is open.
        ClientTargetTracker.get().onClientTick(mc);
    }

    private void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing tracker state on logout keeps targets and server permissions from one world or
        // server out of the next.
        ClientTargetTracker.get().reset();
    }

    private void onRenderGuiLayerPre(RenderGuiLayerEvent.Pre event) {
        // The vanilla boss bar is hidden only when all three hold: the config option is on, the
        // layer being drawn is the boss overlay, and the tracker allows the portrait. Every other
        // layer is left alone.
        if (DIClientConfig.get().suppressBossBar
                && VanillaGuiLayers.BOSS_OVERLAY.equals(event.getName())
                && ClientTargetTracker.get().isPortraitAllowed()) {
            event.setCanceled(true);
        }
    }

    private void onAttackEntity(AttackEntityEvent event) {
        // Only attacks by the LocalPlayer are forwarded, so other player instances raising this
        // event are ignored.
        if (event.getEntity() instanceof LocalPlayer localPlayer) {
            ClientTargetTracker.get().onClientAttackEntity(localPlayer, event.getTarget());
        }
    }
}
