// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (a stand-in, not the game's code).
// One client's copy of the level: the chunks its server sent, each replaced or dropped as the server says.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final RegistryAccess registries = new RegistryAccess() {};
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

    @Override
    public RegistryAccess m_9598_() {
        return registries;
    }

    /** getServer: none on the client. */
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    /** getChunkAt: an empty chunk where none was sent. */
    @Override
    public LevelChunk m_46745_(BlockPos pos) {
        return chunks.computeIfAbsent(new ChunkPos(pos).m_45588_(), k -> new LevelChunk(this));
    }

    /** getBlockEntity: a client level answers on any thread. */
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return m_46745_(pos).m_7702_(pos);
    }

    /** Stand-in for ClientChunkCache.replaceWithPacketData and drop: the chunk at x, z is now this one, or none. */
    void setChunk(int x, int z, LevelChunk chunk) {
        if (chunk == null) chunks.remove(new ChunkPos(x, z).m_45588_());
        else chunks.put(new ChunkPos(x, z).m_45588_(), chunk);
    }
}
