// Stand-in for Minecraft 1.20.1's net.minecraft.server.network.ServerGamePacketListenerImpl (a stand-in, not the game's code).
// The server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** null for a player no client plays (the single player's, game tests'): what is sent to it is dropped. */
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    /** send: hands the packet to the player's client connection. */
    public void m_9829_(Packet<?> packet) {
        if (connection != null) connection.m_129512_(packet);
    }
}
