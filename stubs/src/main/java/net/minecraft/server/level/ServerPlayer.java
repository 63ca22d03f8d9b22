/*
 * Stand-in for Minecraft's server-side player (not the real host): a player with the connection to
 * its client.
 */
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, String name, ServerGamePacketListenerImpl connection) {
        super(level, name);
        this.connection = connection;
    }
}
