// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ChunkMap (a stand-in, not the game's code).
// A player tracks the chunks within the view distance (10) of the chunk it stands in.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** getPlayers: those tracking the chunk; the edge-only flag (callers pass false) is not modelled. */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        return level.m_6907_().stream().filter(player -> {
            var at = new ChunkPos(player.m_20183_());
            return Math.max(Math.abs(at.f_45578_ - pos.f_45578_), Math.abs(at.f_45579_ - pos.f_45579_)) <= 10;
        }).toList();
    }
}
