/*
 * Declares three server-to-client payloads and their stream codecs, and registers them as optional
 * under protocol version "1". Each payload is forwarded to a consumer installed through
 * setClientHandlers, which keeps client-only code out of this class. Every handler runs via the
 * context's work queue and reads its consumer at run time. A consumer that is still null makes the
 * payload be dropped silently.
 */
package dev.pixelpack.damageindicators.network;

import dev.pixelpack.damageindicators.DamageIndicatorsMod;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network payloads used by Classic Damage Indicators.
 *
 * <ul>
 *   <li>{@link SyncPermissionsPayload} — server -> client, the features the
 *       server allows.</li>
 *   <li>{@link SyncPotionEffectsPayload} — server -> client, the active
 *       potion effects of one entity for the portrait HUD.</li>
 *   <li>{@link CombatPopOffPayload} — server -> client, one damage/heal
 *       pop-off.</li>
 * </ul>
 */
public final class DINetwork {
    /**
     * volatile makes a handler installed on one thread visible to the thread that later runs the
     * queued work.
     */
    private static volatile Consumer<SyncPermissionsPayload> permissionsClientHandler;
    private static volatile Consumer<SyncPotionEffectsPayload> potionsClientHandler;
    private static volatile Consumer<CombatPopOffPayload> popOffClientHandler;

    /** Installs the client-side payload handlers, kept as plain consumers so this class needs no client code. */
    public static void setClientHandlers(
            Consumer<SyncPermissionsPayload> permissionsHandler,
            Consumer<SyncPotionEffectsPayload> potionsHandler,
            Consumer<CombatPopOffPayload> popOffHandler) {
        permissionsClientHandler = permissionsHandler;
        potionsClientHandler = potionsHandler;
        popOffClientHandler = popOffHandler;
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // optional() lets a connection succeed even when the other side has not registered these
        // payloads. "1" is the protocol version string compared between both sides.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToClient(SyncPermissionsPayload.TYPE, SyncPermissionsPayload.STREAM_CODEC, DINetwork::handlePermissions);
        registrar.playToClient(SyncPotionEffectsPayload.TYPE, SyncPotionEffectsPayload.STREAM_CODEC, DINetwork::handlePotions);
        registrar.playToClient(CombatPopOffPayload.TYPE, CombatPopOffPayload.STREAM_CODEC, DINetwork::handlePopOff);
    }

    private static void handlePermissions(SyncPermissionsPayload payload, IPayloadContext ctx) {
        // The handler runs as work queued through the payload context rather than directly in this
        // callback.
        ctx.enqueueWork(() -> {
            // The field is copied to a local so that the null check and the call use the same
            // value, even if setClientHandlers replaces it in between.
            var handler = permissionsClientHandler;
            if (handler != null) handler.accept(payload);
        });
    }

    private static void handlePotions(SyncPotionEffectsPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var handler = potionsClientHandler;
            if (handler != null) handler.accept(payload);
        });
    }

    private static void handlePopOff(CombatPopOffPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var handler = popOffClientHandler;
            if (handler != null) handler.accept(payload);
        });
    }

    /** Server -> client: server-side permissions for the client mod. */
    public record SyncPermissionsPayload(boolean allowPortrait, boolean allowPotions, boolean allowPopOffs) implements CustomPacketPayload {
        public static final Type<SyncPermissionsPayload> TYPE =
                new Type<>(DamageIndicatorsMod.id("sync_permissions"));
        /**
         * Fields are written and read in the listed order, one byte per boolean. Reordering them
         * on only one side would mismatch the values.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncPermissionsPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, SyncPermissionsPayload::allowPortrait,
                        ByteBufCodecs.BOOL, SyncPermissionsPayload::allowPotions,
                        ByteBufCodecs.BOOL, SyncPermissionsPayload::allowPopOffs,
                        SyncPermissionsPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A single potion-effect snapshot (effect, remaining duration and amplifier) for the portrait HUD. */
    public record SyncedEffect(
            Holder<MobEffect> effect,
            int duration,
            int amplifier) {

        /**
         * The effect is encoded through its registry holder, which is why the buffer must be a
         * RegistryFriendlyByteBuf. Duration and amplifier are variable-length ints, so small
         * values take fewer bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncedEffect> STREAM_CODEC =
                StreamCodec.composite(
                        MobEffect.STREAM_CODEC, SyncedEffect::effect,
                        ByteBufCodecs.VAR_INT, SyncedEffect::duration,
                        ByteBufCodecs.VAR_INT, SyncedEffect::amplifier,
                        SyncedEffect::new);
    }

    /** Server -> client: full active-effect snapshot for one entity. */
    public record SyncPotionEffectsPayload(int entityId, List<SyncedEffect> effects) implements CustomPacketPayload {
        public static final Type<SyncPotionEffectsPayload> TYPE =
                new Type<>(DamageIndicatorsMod.id("sync_potions"));
        /**
         * The list codec caps the effect list at 32 entries and rejects a longer list.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncPotionEffectsPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, SyncPotionEffectsPayload::entityId,
                        SyncedEffect.STREAM_CODEC.apply(ByteBufCodecs.list(32)), SyncPotionEffectsPayload::effects,
                        SyncPotionEffectsPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server -> client: transient combat feedback rendered as floating pop-offs. */
    public record CombatPopOffPayload(int entityId, double x, double y, double z, float amount, boolean critical) implements CustomPacketPayload {
        public static final Type<CombatPopOffPayload> TYPE = new Type<>(DamageIndicatorsMod.id("combat_popoff"));
        /**
         * The entity id is a variable-length int, the position uses full doubles, the amount is a
         * float and the critical flag is one boolean byte, in exactly this order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CombatPopOffPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, CombatPopOffPayload::entityId,
                ByteBufCodecs.DOUBLE, CombatPopOffPayload::x,
                ByteBufCodecs.DOUBLE, CombatPopOffPayload::y,
                ByteBufCodecs.DOUBLE, CombatPopOffPayload::z,
                ByteBufCodecs.FLOAT, CombatPopOffPayload::amount,
                ByteBufCodecs.BOOL, CombatPopOffPayload::critical,
                CombatPopOffPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private DINetwork() {
    }
}
