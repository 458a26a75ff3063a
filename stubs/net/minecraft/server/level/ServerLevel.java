// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (a stand-in, not the game's code).
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    /** sendBlockUpdated: at once to the players tracking the chunk (the game sends changes at the end of the tick). */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        var packet = new ClientboundBlockUpdatePacket(pos, newState);
        for (var player : chunkSource.f_8325_.m_183262_(new ChunkPos(pos), false)) player.f_8906_.m_9829_(packet);
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return players;
    }
}
