/*
 * Stand-in for NeoForge's packet sender (not the real loader): encodes each payload with its
 * registered codec into a Netty buffer, decodes it again and delivers the copy over the player's
 * connection.
 */
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        player.connection.deliver(roundTrip(payload));
        for (CustomPacketPayload extra : more) player.connection.deliver(roundTrip(extra));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(T payload) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registered().get(payload.type());
        if (registration == null) throw new IllegalStateException("unregistered payload " + payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, payload);
        T copy = registration.codec().decode(buf);
        if (buf.source().isReadable()) throw new IllegalStateException("payload left unread bytes " + payload.type());
        return copy;
    }

    private PacketDistributor() {}
}
