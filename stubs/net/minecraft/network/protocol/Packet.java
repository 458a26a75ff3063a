// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet (a stand-in, not the game's code).
// A packet writes itself to bytes; the receiving side reads a new one from them (a constructor taking the buffer)
// and lets it act on the receiving listener.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

public interface Packet<T> {
    /** write */
    void m_5779_(FriendlyByteBuf buf);

    /** handle */
    void m_5797_(T listener);
}
