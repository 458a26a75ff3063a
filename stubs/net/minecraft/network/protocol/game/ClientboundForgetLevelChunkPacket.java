// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket (a stand-in,
// not the game's code): the client drops the chunk, which left its player's view.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundForgetLevelChunkPacket implements Packet<ClientGamePacketListener> {
    public final int x, z;

    public ClientboundForgetLevelChunkPacket(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ClientboundForgetLevelChunkPacket(FriendlyByteBuf buf) {
        this(buf.readInt(), buf.readInt());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeInt(x);
        buf.writeInt(z);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleForgetLevelChunk(this);
    }
}
