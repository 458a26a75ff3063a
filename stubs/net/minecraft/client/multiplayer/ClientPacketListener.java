// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientPacketListener (a stand-in, not the game's code).
// One client's end of its connection, on the client's thread: chunks, forgotten chunks and block changes go to its own
// level; custom payloads go to the handler it was opened with, as Forge's network hooks hand them to a mod's channel.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientPacketListener implements ClientGamePacketListener {
    private final ClientLevel level;
    private final Consumer<ClientboundCustomPayloadPacket> customPayloads;

    public ClientPacketListener(ClientLevel level, Consumer<ClientboundCustomPayloadPacket> customPayloads) {
        this.level = level;
        this.customPayloads = customPayloads;
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        customPayloads.accept(packet);
    }

    /** The chunk's blocks make their block entities, which then take the update tags they came with (handleUpdateTag). */
    @Override
    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        var chunk = new LevelChunk(level);
        packet.states.forEach((pos, state) -> chunk.m_6978_(pos, state, false));
        for (var info : packet.blockEntities) {
            var be = chunk.m_7702_(info.pos());
            if (be != null && be.m_58903_() == info.type() && info.tag() != null) be.handleUpdateTag(info.tag());
        }
        level.setChunk(packet.x, packet.z, chunk);
    }

    @Override
    public void handleForgetLevelChunk(ClientboundForgetLevelChunkPacket packet) {
        level.setChunk(packet.x, packet.z, null);
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        level.m_7731_(packet.pos, packet.state, 19);
    }
}
