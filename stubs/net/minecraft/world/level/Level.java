// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (a stand-in, not the game's code).
// Chunks are made when first reached and stay loaded.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    public final boolean f_46443_;
    protected final Thread thread;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide, Thread thread) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.f_46443_ = isClientSide;
        this.thread = thread;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return null;
    }

    /** players */
    public abstract List<? extends Player> m_6907_();

    /** getChunk(chunkX, chunkZ) */
    public LevelChunk m_6325_(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new LevelChunk(this));
    }

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** hasChunkAt */
    public boolean m_46749_(BlockPos pos) {
        return chunks.containsKey(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return m_46745_(pos).m_8055_(pos);
    }

    /** setBlock: flags are accepted; neighbour updates and client updates are not modelled. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_46745_(pos).m_6978_(pos, state, false) != null;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** getBlockEntity: null off the level's thread on a server level, as in the game. */
    public BlockEntity m_7702_(BlockPos pos) {
        if (!f_46443_ && Thread.currentThread() != thread) return null;
        return m_46745_(pos).m_7702_(pos);
    }

    /** blockEntityChanged */
    public void m_151543_(BlockPos pos) {
        if (m_46749_(pos)) m_46745_(pos).m_8092_(true);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
