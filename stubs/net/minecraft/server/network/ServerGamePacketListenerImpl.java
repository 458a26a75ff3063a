// Stand-in for Minecraft 1.20.1's net.minecraft.server.network.ServerGamePacketListenerImpl (a stand-in, not the game's code).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** send: hands the packet to the player's client connection; no client connects yet, so it is dropped. */
    public void m_9829_(Packet<?> packet) {
    }
}
