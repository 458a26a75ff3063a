// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet (the listener type is left unbounded here).
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

public interface Packet<T> {
    /** write */
    void m_5779_(FriendlyByteBuf buf);
}
