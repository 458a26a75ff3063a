// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ChunkPos (a stand-in, not the game's code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Positions compare by identity here, since this stub lacks the game's equals and hashCode.
 */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >>> 32));
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** toLong */
    public long m_45588_() {
        return (long) f_45578_ & 0xFFFFFFFFL | ((long) f_45579_ & 0xFFFFFFFFL) << 32;
    }
}
