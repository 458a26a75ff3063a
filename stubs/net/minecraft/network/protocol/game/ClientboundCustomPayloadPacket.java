// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ClientboundCustomPayloadPacket implements Packet<Object> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    public ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) {
        this.identifier = identifier;
        this.data = data;
        if (data.writerIndex() > 1048576) throw new IllegalArgumentException("Payload may not be larger than 1048576 bytes");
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
