// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ChunkMap (a stand-in, not the game's code).
// A player tracks the chunks within the view distance of the chunk it stands in.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;
    private static final int VIEW_DISTANCE = 10;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** getPlayers: those tracking the chunk, or with the edge flag only those on its view distance edge. */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        var result = new ArrayList<ServerPlayer>();
        for (var player : level.m_6907_()) {
            var at = player.m_20183_();
            int d = Math.max(Math.abs((at.m_123341_() >> 4) - pos.f_45578_), Math.abs((at.m_123343_() >> 4) - pos.f_45579_));
            if (onlyOnWatchDistanceEdge ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) result.add(player);
        }
        return result;
    }
}
