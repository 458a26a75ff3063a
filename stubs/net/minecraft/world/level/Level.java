// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (a stand-in, not the game's code).
// Chunks are made when first reached and stay loaded.
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

    /** registryAccess */
    public abstract RegistryAccess m_9598_();

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) {
        return chunks.computeIfAbsent(new ChunkPos(pos).m_45588_(), k -> new LevelChunk(this));
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return m_46745_(pos).m_8055_(pos);
    }

    /** setBlock: flags are accepted; neighbour updates are not modelled; a change goes to sendBlockUpdated. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        var old = m_46745_(pos).m_6978_(pos, state, false);
        if (old != null) m_7260_(pos, old, state, flags);
        return old != null;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** sendBlockUpdated: a server level tells the chunk's watchers. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** getBlockEntity: null off the server thread, as in the game. */
    public BlockEntity m_7702_(BlockPos pos) {
        return m_7654_().m_18695_() ? m_46745_(pos).m_7702_(pos) : null;
    }

    /** blockEntityChanged */
    public void m_151543_(BlockPos pos) {
        m_46745_(pos).m_8092_(true);
    }
}
