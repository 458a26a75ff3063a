// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk (a stand-in, not the game's code).
// Holds the chunk's block states (air where none is stored) and block entities.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final Map<BlockPos, BlockState> states = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private volatile boolean unsaved;

    public LevelChunk(Level level) {
        this.level = level;
    }

    /**
     * setBlockState: returns the old state, or null when nothing changed. A replaced block's entity
     * is removed; a new entity block's entity joins the level and gets onLoad.
     */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        pos = pos.m_7949_();
        var old = states.getOrDefault(pos, Blocks.f_50016_.m_49966_());
        if (old == state) return null;
        states.put(pos, state);
        if (old.m_60734_() != state.m_60734_() || !state.m_155947_()) {
            var removed = blockEntities.remove(pos);
            if (removed != null) removed.m_7651_();
        }
        if (state.m_155947_() && !blockEntities.containsKey(pos)) {
            var be = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
            if (be != null) {
                be.m_142339_(level);
                blockEntities.put(pos, be);
                be.onLoad();
            }
        }
        unsaved = true;
        return old;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** The stored block states, standing in for the chunk's sections. */
    public Map<BlockPos, BlockState> states() {
        return states;
    }

    /** getBlockEntities */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** setUnsaved */
    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** isUnsaved */
    public boolean m_6344_() {
        return unsaved;
    }
}
