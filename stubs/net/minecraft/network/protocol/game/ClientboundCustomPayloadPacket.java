// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ClientboundCustomPayloadPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    public ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) {
        this.identifier = identifier;
        this.data = data;
        if (data.writerIndex() > 1048576) throw new IllegalArgumentException("Payload may not be larger than 1048576 bytes");
    }

    /** Read back from the wire: the identifier, then the rest as the data. */
    public ClientboundCustomPayloadPacket(FriendlyByteBuf buf) {
        this(buf.m_130281_(), new FriendlyByteBuf(buf.readBytes(buf.readableBytes())));
    }

    /** write: the data is copied, so the packet can be sent again. */
    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130085_(identifier);
        buf.writeBytes(data, data.readerIndex(), data.readableBytes());
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleCustomPayload(this);
    }

    /** getIdentifier */
    public ResourceLocation m_132042_() {
        return identifier;
    }

    /** getData: the carried buffer itself */
    public FriendlyByteBuf m_132045_() {
        return data;
    }
}
