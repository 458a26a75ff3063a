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

    /** setBlock: flags are accepted; neighbour updates and client updates are not modelled. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_46745_(pos).m_6978_(pos, state, false) != null;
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
