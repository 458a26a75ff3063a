// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientGamePacketListener (a stand-in, not the
// game's code): the client's handlers of the packets the stand-in connection carries.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleCustomPayload(ClientboundCustomPayloadPacket packet);

    void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet);

    void handleForgetLevelChunk(ClientboundForgetLevelChunkPacket packet);

    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);
}
