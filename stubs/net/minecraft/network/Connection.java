// Stand-in for Minecraft 1.20.1's net.minecraft.network.Connection (a stand-in, not the game's code).
// An in-process link to one client: each packet sent is written to bytes behind its id, then read back into a new
// packet on the client's thread, which handles it with the client's packet listener, in the order sent.
package net.minecraft.network;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.concurrent.Executor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;

public class Connection {
    /** The clientbound packets this link carries, by id (the game's ConnectionProtocol.PLAY list). */
    private static final List<Class<?>> PACKETS = List.of(ClientboundCustomPayloadPacket.class,
            ClientboundLevelChunkWithLightPacket.class, ClientboundForgetLevelChunkPacket.class, ClientboundBlockUpdatePacket.class);
    private final ClientGamePacketListener listener;
    private final Executor clientThread;

    public Connection(ClientGamePacketListener listener, Executor clientThread) {
        this.listener = listener;
        this.clientThread = clientThread;
    }

    /** send */
    @SuppressWarnings("unchecked")
    public void m_129512_(Packet<?> packet) {
        var out = new FriendlyByteBuf(Unpooled.buffer());
        out.m_130130_(PACKETS.indexOf(packet.getClass()));
        packet.m_5779_(out);
        var bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        clientThread.execute(() -> {
            var in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
            try {
                ((Packet<ClientGamePacketListener>) PACKETS.get(in.m_130242_()).getConstructor(FriendlyByteBuf.class).newInstance(in)).m_5797_(listener);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
