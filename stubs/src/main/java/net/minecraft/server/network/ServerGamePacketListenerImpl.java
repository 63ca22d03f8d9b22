/*
 * Stand-in for a player's server-side connection (not the real host): the payload channels its
 * client registered, and every payload it received (decoded). The connection of the game's own
 * client also hands each payload to the client's registered handler.
 */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ServerGamePacketListenerImpl {
    private final Set<CustomPacketPayload.Type<?>> channels;
    private final Consumer<CustomPacketPayload> client;
    /** Every payload this connection delivered, in order. */
    public final List<CustomPacketPayload> received = new ArrayList<>();

    /** client is null for a player whose client is not this game (it only records). */
    public ServerGamePacketListenerImpl(Set<CustomPacketPayload.Type<?>> channels, Consumer<CustomPacketPayload> client) {
        this.channels = Set.copyOf(channels);
        this.client = client;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.contains(type);
    }

    public void deliver(CustomPacketPayload payload) {
        received.add(payload);
        if (client != null) client.accept(payload);
    }

    public <T extends CustomPacketPayload> List<T> received(Class<T> type) {
        return received.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
